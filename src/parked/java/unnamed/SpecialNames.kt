/*
 * Shared Name constants for the identifiers getFirst and getLast.
 */
package unnamed

val firstName : Name = Name.identifier("getFirst")
val lastName : Name = Name.identifier("getLast")
