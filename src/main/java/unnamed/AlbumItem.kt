/*
 * Binds one album into a list row built from layout album_item: bindItem sets the title to the
 * album's display name, loads the album's thumbnail into the cover view, and routes taps on the
 * row and on the menu button to the optional listener through the companion's handlers. The
 * handlers read the album through the item passed in, so a null listener turns both taps into
 * no-ops.
 */
package unnamed

import android.view.View
import android.widget.TextView

class AlbumItem(private var album: Album, private var listener: AlbumClickListener?) : LayoutItem(R.layout.album_item, 0) {

    companion object {
        private fun onPrimaryClick(albumItem: AlbumItem, view: View) {
            albumItem.listener?.onAlbumLongClicked(view, albumItem.album)
        }

        private fun onSecondaryClick(albumItem: AlbumItem, view: View) {
            albumItem.listener?.onAlbumClicked(view, albumItem.album)
        }
    }

    /**
     * Runs on every bind; setOnClickListener replaces any listener set before, so a reused row
     * view reports only this item's album.
     */
    override fun bindItem(itemView: View, position: Int) {
        itemView.findViewById<TextView>(R.id.albumTitle).text = album.getDisplayName(itemView.context)
        album.bindCover(itemView.findViewById(R.id.albumCover), FileKind.THUMBNAIL)
        itemView.setOnClickListener { view -> onPrimaryClick(this@AlbumItem, view) }
        itemView.findViewById<View>(R.id.buttonMenu).setOnClickListener { view -> onSecondaryClick(this@AlbumItem, view) }
    }
}

// The legacy list's views of layout album_item: the name, the whole cover (taps open the album)
// and the overflow button.
private fun View.getAlbumNameView(): TextView = findViewById(R.id.title)

private fun View.getContainerView(): View = findViewById(R.id.albumView)

private fun View.getOverflowView(): View = findViewById(R.id.buttonMenu)
