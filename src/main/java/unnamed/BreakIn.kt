/*
 * Declares a singleton item type keyed by the string "breakIn".
 */
package unnamed

object BreakIn : ItemType("breakIn")
