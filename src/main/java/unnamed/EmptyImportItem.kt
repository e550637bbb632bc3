/*
 * Acts as a fixed placeholder import item: it has no children, is never locked, rejects every
 * password and draws no icon.
 */
package unnamed

import android.widget.ImageView

internal object EmptyImportItem : BaseDefaults2() {
    const val TITLE = "empty_gallery"
    private val ITEMS = emptyList<ImageSource>()

    override val children: List<ImageSource>
        get() = ITEMS

    override val title: String
        get() = TITLE

    override fun checkPassword(password: String): Boolean {
        return false
    }

    override fun isLocked(): Boolean {
        return false
    }

    override fun loadIcon(view: ImageView) {}

    /**
     * Because this is an object, only this one instance passes the type check, and the constant
     * hash stays consistent with that.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is EmptyImportItem
    }

    override fun hashCode(): Int {
        return -702819378
    }

    override fun toString(): String {
        return "EmptyImportListAdapterItem"
    }
}
