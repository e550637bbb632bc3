/*
 * Adapts a BottomMenu to Android's SubMenu interface and reports the parent bottom sheet item as
 * its item. The header and icon setters ignore their arguments and return this, so chained calls
 * still work, and clearHeader does nothing.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.SubMenu
import android.view.View

class SubMenuImpl(context: Context, private val parent: BottomSheetMenuItem, callbacks: ItemMenuCallbacks?): BottomMenu(context, callbacks),
    SubMenu {

    override fun getItem(): MenuItem {
        return parent
    }

    override fun setHeaderIcon(iconDrawable: Drawable?): SubMenu {
        return this
    }

    override fun setHeaderIcon(iconRes: Int): SubMenu {
        return this
    }

    override fun setHeaderTitle(title: CharSequence?): SubMenu {
        return this
    }

    override fun setHeaderTitle(titleRes: Int): SubMenu {
        return this
    }

    override fun setHeaderView(view: View?): SubMenu {
        return this
    }

    override fun clearHeader() { }

    override fun setIcon(iconDrawable: Drawable?): SubMenu {
        return this
    }

    override fun setIcon(iconRes: Int): SubMenu {
        return this
    }
}
