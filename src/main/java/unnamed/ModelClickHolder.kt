/*
 * List item for a shared album that binds the title, usernames and thumbnail cover, and forwards
 * clicks with the wrapped album.
 */
package unnamed

import android.view.View

class ModelClickHolder(
    private var model: SharedAlbum,
    private var listener: ((Album) -> Unit)?
) : LayoutItem(LayoutIds.sharedAlbumItem) {
    override fun bindItem(itemView: View, position: Int) {
        itemView.setOnClickListener { notifyClick(it) }
        itemView.albumTitle.text = model.title
        itemView.albumStats.text = model.usernames
        model.album.bindCover(itemView.albumThumb, MediaVariant.THUMBNAIL)
    }

    private fun notifyClick(v: View) {
        // With a null listener, clicks do nothing.
        listener?.invoke(model.album)
    }
}
