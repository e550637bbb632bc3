/*
 * Item type whose key is the string fileOverride.
 */
package unnamed

object OverrideModelKind : ItemType("fileOverride")
