/*
 * Binds one shared album into a list row: its title, a status line coloured by whether the album
 * has updates, a cover thumbnail, up to five member badges and an overflow ellipsis. Taps on the
 * container and on the overflow button go to the optional listener together with the album. Rows
 * count as equal when their albums share a sort key and a folder id, so list code can compare
 * them.
 */
package unnamed

import android.graphics.Color
import android.view.View
import androidx.core.view.isVisible

class AlbumPreviewHolder(
        var model: SharedAlbum,
        var listener: AlbumClickListener?
) : BaseViewHolder(R.layout.item_shared_album, 15), Supplier2 {

    override val icon: Album
        get() = model.album

    /**
     * Two holders are equal when their albums share both sort key and folder id. hashCode uses
     * folder id alone, so equal holders still hash alike.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is AlbumPreviewHolder -> other.icon.sortKey == icon.sortKey && other.icon.folderId == icon.folderId
            else -> false
        }
    }

    override fun hashCode(): Int {
        return icon.folderId.hashCode()
    }

    override fun bindItem(itemView: View, position: Int) {
        itemView.findAlbumTitle().text = model.title

        val status = model.status
        val hasUpdates = model.hasUpdates
        // resolveColor may return null, and then black is used whether or not the album has
        // updates.
        val textColor = if (hasUpdates) {
            ContextCompat2.resolveColor(itemView.context, ColorIds.updatedText) ?: Color.BLACK
        } else {
            ContextCompat2.resolveColor(itemView.context, ColorIds.defaultText) ?: Color.BLACK
        }

        val subtitle = itemView.findAlbumSubtitle()
        subtitle.text = status
        subtitle.setTextColor(textColor)

        val thumbnail = itemView.findAlbumThumbnail()
        val variant = MediaVariant.THUMBNAIL

        icon.bindCover(thumbnail, variant)

        itemView.findAlbumContainer().setOnClickListener { dispatchClick(it) }
        itemView.findAlbumOverflow().setOnClickListener { dispatchLongClick(it) }

        val zero = itemView.findBadgeZero()
        val one = itemView.findBadgeOne()
        val two = itemView.findBadgeTwo()
        val three = itemView.findBadgeThree()
        val four = itemView.findBadgeFour()

        // Badges fill in user order. With 3 users, badges 0 to 2 show and badges 3 and 4 are
        // hidden.
        for ((index, view) in listOf(zero, one, two, three, four).withIndex()) {
            if (index <= model.users.lastIndex) {
                view.isVisible = true

                val user = model.users[index]
                val id = user.id

                view.renderIdentity(id)
            } else {
                view.isVisible = false
            }
        }

        // The ellipsis appears only past five users. With 5 users all badges are filled and there
        // is no ellipsis; with 6 users five badges show plus the ellipsis.
        itemView.findBadgeEllipsis().isVisible = model.users.size > 5
    }

    /**
     * The listener is nullable, so taps on a holder with no listener are dropped.
     */
    private fun dispatchClick(view: View) {
        listener?.onAlbumLongClicked(view, icon)
    }

    private fun dispatchLongClick(view: View) {
        listener?.onAlbumClicked(view, icon)
    }
}
