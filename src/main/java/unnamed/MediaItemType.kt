/*
 * One shared instance of ItemType, built with the string "media".
 */
package unnamed

object MediaItemType : ItemType("media")
