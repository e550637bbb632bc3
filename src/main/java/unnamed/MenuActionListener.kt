/*
 * Bottom menu callbacks; only onMenuCreated and onMenuItemLongClick must be implemented, the
 * others default to doing nothing.
 */
package unnamed

interface MenuActionListener {
    fun onMenuItemSelected(menuItem: Int) {

    }

    fun onMenuCreated(menu: BottomMenu)
    fun onMenuItemLongClick(menuItem: BottomSheetMenuItem): Boolean

    fun onMenuItemChecked(menuItem: BottomSheetMenuItem, isChecked: Boolean) {

    }

    fun onCancel() {

    }

    fun onDismiss() {

    }

}
