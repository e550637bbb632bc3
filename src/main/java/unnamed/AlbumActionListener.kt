/*
 * Callbacks telling a listener an album was deleted, shared or renamed.
 */
package unnamed

interface AlbumActionListener {
  fun onAlbumDeleted(album: Album2)
  fun onAlbumShared(album: Album2)
  fun onAlbumRenamed(album: Album2)
}
