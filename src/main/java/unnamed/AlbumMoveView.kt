/*
 * Declares the view side of moving media between albums: showing albums and files, reporting a
 * move, asking for confirmation and closing.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

interface AlbumMoveView : BaseView3 {
  fun showAlbums(albums: List<AlbumItem2>)
  fun showMediaFiles(mediaFiles: List<MediaFile>)
  fun showMoveResult(result: Int, destination: Album2, movedMediaFiles: List<MediaFile>, isNewAlbum: Boolean)
  fun confirmMove(onConfirm: () -> Unit)
  fun close()
}
