/*
 * Declares a type that adds no members to Releasable.
 */
package unnamed

interface Releasable2 : Releasable
