package unnamed

import android.content.Context
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.MenuRes
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.MenuItemCompat
import androidx.core.view.forEach

/**
 * A popup menu on an anchor view: built from a menu resource, handed to the create listener just
 * before it shows, and reporting picks to the item listener.
 */
class ActionMenuPopup(private val context: Context, private val anchor: View) {
    private val popup = PopupMenu(context, anchor)
    private var onMenuCreate: ((Menu) -> Unit)? = null
    private var tintIcons = true

    fun inflateMenu(@MenuRes menuRes: Int) = popup.inflate(menuRes)

    fun setOnMenuCreateListener(listener: (Menu) -> Unit) {
        onMenuCreate = listener
    }

    fun setOnMenuItemClickListener(listener: (MenuItem) -> Boolean) =
        popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener(listener))

    /** Icons keep their own colours when false. */
    fun setTintIcons(tint: Boolean) {
        tintIcons = tint
    }

    /** Shows under the anchor; a non-zero offset aligns the popup with the anchor's far edge. */
    fun showAsDropDown(xOffset: Int = 0) {
        if (xOffset != 0) popup.gravity = Gravity.END
        show()
    }

    fun showAtLocation() = show()

    /** Shows with its top left corner [x], [y] px from the anchor's bottom left corner. */
    fun showAtLocation(x: Int, y: Int) = show { MenuPopupHelper(context, popup.menu as MenuBuilder, anchor).show(x, y) }

    private fun show(display: () -> Unit = popup::show) {
        onMenuCreate?.invoke(popup.menu)
        if (!tintIcons) popup.menu.forEach { MenuItemCompat.setIconTintList(it, null) }
        display()
    }
}
