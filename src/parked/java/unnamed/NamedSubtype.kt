/*
 * Declares no members of its own and only extends ClassicClaims.
 */
package unnamed

interface NamedSubtype : ClassicClaims
