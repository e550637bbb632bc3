/*
 * Binds one album row, showing its display name and thumbnail cover. Taps on two regions are
 * forwarded to an optional click listener.
 */
package unnamed

import android.view.View
import android.widget.TextView

class AlbumViewHolder(
  var album: Album,
  var listener: AlbumClickListener?
) : BaseViewHolder(LayoutIds.albumItem, 15), Supplier2 {

  override val icon: Album
    get() = album

  /**
   * Listeners are set again on every bind. They read holder.album and holder.listener at click
   * time, so a null listener drops clicks and reassigning album affects clicks before the row is
   * rebound.
   */
  override fun bindItem(itemView: View, position: Int) {
    val album = this.album
    val context = itemView.context
    itemView.findViewById<TextView>(R.id.albumName).text = album.getDisplayName(context)
    this.album.bindCover(itemView.findViewById(R.id.image), MediaVariant.THUMBNAIL)
    itemView.findViewById<View>(R.id.listBackground).setOnClickListener { onPrimaryClicked(this, it) }
    itemView.findViewById<View>(R.id.tableContainer).setOnClickListener { onSecondaryClicked(this, it) }
  }

  companion object {
    private fun onPrimaryClicked(holder: AlbumViewHolder, view: View) {
      holder.listener?.onAlbumLongClicked(view, holder.album)
    }

    private fun onSecondaryClicked(holder: AlbumViewHolder, view: View) {
      holder.listener?.onAlbumClicked(view, holder.album)
    }

  }
}
