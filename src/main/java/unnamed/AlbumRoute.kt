/*
 * Singleton ItemType instance created with the string "album".
 */
package unnamed

object AlbumRoute : ItemType("album")
