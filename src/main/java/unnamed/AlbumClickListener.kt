/*
 * Callbacks a view holder calls for plain and long clicks on an album.
 */
package unnamed

import android.view.View

interface AlbumClickListener {

  fun onAlbumClicked(view: View, album: Album)
  fun onAlbumLongClicked(view: View, album: Album)

}
