/*
 * An ItemType singleton constructed with "albumPosition".
 */
package unnamed

object AlbumModelTypeConstants : ItemType("albumPosition")
