/*
 * Implements the platform MenuItem for a custom bottom-sheet menu, keeping title, icon, flags,
 * action view and submenu as plain fields. Only enabled, visible, checkable, checked, title, icon
 * and action view can really be changed. Shortcuts, intents, listeners, show-as-action and the
 * condensed title are accepted and then dropped. Checking an item and adding an icon action call
 * back into the owning menu, so the menu can react to those changes.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.ActionProvider
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Defaults of -1 for group and order and null for icon and submenu apply when a caller leaves them
 * out; only itemId and title are required.
 */
class BottomSheetMenuItem constructor(private val menu: BottomMenu,
                                      private val context: Context,
                                      private val itemId: Int,
                                      private var title: CharSequence,
                                      private var icon: Drawable? = null,
                                      private val groupId: Int = -1,
                                      private val order: Int = -1,
                                      private var checkable: Boolean = false,
                                      private var checked: Boolean = false,
                                      private var visible: Boolean = true,
                                      private var enabled: Boolean = true,
                                      private var subMenu: SubMenuImpl? = null,
                                      private val isDefault: Boolean = false,
                                      private var actionView: View? = null): MenuItem {
    override fun setActionView(resId: Int): MenuItem {
        // A resource id of 0 clears the action view. Any other id is inflated without a parent, so
        // layout params from the root are not applied.
        actionView = if (resId != 0) LayoutInflater.from(context).inflate(resId, null) else null
        return this
    }

    override fun setIcon(@DrawableRes iconRes: Int): MenuItem {
        // Unlike setActionView, an id of 0 keeps the current icon instead of clearing it.
        if (iconRes != 0) {
            icon = ContextCompat.getDrawable(context, iconRes)
        }
        return this
    }

    override fun setIcon(icon: Drawable?): MenuItem {
        this.icon = icon
        return this
    }

    override fun getIcon(): Drawable? {
        return icon
    }

    override fun collapseActionView(): Boolean {
        return false
    }

    override fun isActionViewExpanded(): Boolean {
        return false
    }

    /**
     * Both shortcut getters return the character '0', and the shortcut setters ignore their
     * arguments.
     */
    override fun getNumericShortcut(): Char {
        return '0'
    }

    override fun getAlphabeticShortcut(): Char {
        return '0'
    }

    override fun isCheckable(): Boolean {
        return checkable
    }

    override fun isVisible(): Boolean {
        return visible
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun hasSubMenu(): Boolean {
        // Reports true only when the submenu is also a BottomMenu whose item list is non-null and
        // non-empty. A null submenu, or an empty one, gives false.
        if (subMenu is BottomMenu && (subMenu as BottomMenu).getItems()?.isNotEmpty() == true) {
            return true
        }

        return false
    }

    override fun setTitle(title: CharSequence?): MenuItem {
        // A null title is stored as an empty string, which keeps getTitle non-null.
        this.title = title ?: ""
        return this
    }

    override fun getTitle(): CharSequence {
        return title
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun getSubMenu(): SubMenuImpl? {
        return subMenu
    }

    override fun getMenuInfo(): ContextMenu.ContextMenuInfo? {
        return null
    }

    override fun getItemId(): Int {
        return itemId
    }

    /**
     * Always null, because setIntent drops whatever intent it is given.
     */
    override fun getIntent(): Intent? {
        return null
    }

    override fun getActionView(): View? {
        return actionView
    }

    override fun getOrder(): Int {
        return order
    }

    override fun getGroupId(): Int {
        return groupId
    }

    override fun setIntent(intent: Intent?): MenuItem {
        return this
    }

    override fun setActionView(view: View?): MenuItem {
        actionView = view
        return this
    }

    override fun getTitleCondensed(): CharSequence {
        return ""
    }

    override fun setActionProvider(actionProvider: ActionProvider?): MenuItem {
        // Calling this always throws, so callers must not attach action providers to these items.
        throw IllegalStateException("Action providers are not supported by PvBottomSheetMenu!")
    }

    override fun getActionProvider(): ActionProvider? {
        return null
    }

    override fun expandActionView(): Boolean {
        return false
    }

    override fun setAlphabeticShortcut(alphaChar: Char): MenuItem {
        return this
    }

    override fun setEnabled(enabled: Boolean): MenuItem {
        this.enabled = enabled
        return this
    }

    override fun setShortcut(numericChar: Char, alphaChar: Char): MenuItem {
        return this
    }

    override fun setOnActionExpandListener(listener: MenuItem.OnActionExpandListener?): MenuItem {
        return this
    }

    override fun setTitle(titleRes: Int): MenuItem {
        // Resolves the string resource first and then follows the same path as
        // setTitle(CharSequence).
        return setTitle(context.getString(titleRes))
    }

    override fun setNumericShortcut(numericChar: Char): MenuItem {
        return this
    }

    override fun setShowAsAction(actionEnum: Int) {
    }

    override fun setShowAsActionFlags(actionEnum: Int): MenuItem {
        return this
    }

    override fun setTitleCondensed(title: CharSequence?): MenuItem {
        return this
    }

    override fun setCheckable(checkable: Boolean): MenuItem {
        this.checkable = checkable
        return this
    }

    override fun setVisible(visible: Boolean): MenuItem {
        this.visible = visible
        return this
    }

    override fun setChecked(checked: Boolean): MenuItem {
        // The new state is stored before the menu is told, so the menu sees the updated value if
        // it reads isChecked while handling the callback.
        this.checked = checked
        menu.onItemChecked(this, checked)
        return this
    }

    /**
     * The listener is dropped, so clicks must be handled through the owning menu.
     */
    override fun setOnMenuItemClickListener(menuItemClickListener: MenuItem.OnMenuItemClickListener?): MenuItem {
        return this
    }

    fun isDefault() = isDefault

    fun addIconAction(@DrawableRes iconId: Int, onClick: () -> Unit) {
        // The menu keeps the icon and its click handler; this item stores neither.
        menu.setItemIcon(this, iconId, onClick)
    }

    /**
     * This is not part of MenuItem, and it swaps the submenu that hasSubMenu and getSubMenu read.
     */
    fun setSubMenu(subMenu: SubMenuImpl) {
        this.subMenu = subMenu
    }
}
