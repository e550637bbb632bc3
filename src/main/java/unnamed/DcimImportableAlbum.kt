/*
 * An importable album of image sources that is never locked: any password passes the check. create
 * refuses an empty list, and the icon is the first item's image, or a placeholder when there are
 * no items.
 */
package unnamed

import android.widget.ImageView

data class DcimImportableAlbum(
        override val title: String,
        private val items: List<ImageSource>
) : LockableContainer {

    companion object {

        /**
         * Throws IllegalArgumentException on an empty list; otherwise it wraps the list unchanged.
         */
        fun create(name: String, items: List<ImageSource>): LockableContainer {
            if (items.isEmpty()) {
                throw IllegalArgumentException("Given empty list of items")
            } else {
                return DcimImportableAlbum(name, items)
            }
        }
    }

    override val children: List<ImageSource>
        get() = items

    override fun loadIcon(view: ImageView) {
        // The data class constructor can still be called directly with an empty list, and this
        // branch covers that case.
        if (children.isEmpty()) {
            view.setImageResource(DrawableIds.placeholder)

        } else {
            children[0].loadInto(view)
        }
    }

    override fun checkPassword(password: String): Boolean = true
    override fun isLocked(): Boolean = false
}
