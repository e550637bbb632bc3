/*
 * Callbacks to add bottom sheet menu items with an icon and action, and to set their checked
 * state.
 */
package unnamed

import androidx.annotation.DrawableRes

interface ItemMenuCallbacks {
    fun setItemChecked(item: BottomSheetMenuItem, isChecked: Boolean)
    fun addMenuItem(
        item: BottomSheetMenuItem,
        @DrawableRes iconRes: Int,
        action: () -> Unit,
    )
}
