/*
 * Implements the Android Menu interface in memory: items sit in one list in insertion order, and
 * per-group visible and enabled flags sit in two maps. Each submenu is an ordinary item with a
 * SubMenuImpl attached, and that SubMenuImpl shares this menu's callbacks. Check changes and icon
 * assignments are passed on to the optional callbacks. Shortcuts, intent options and identifier
 * actions return false or 0, and close and setQwertyMode do nothing.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import androidx.annotation.DrawableRes

open class BottomMenu(
    private val context: Context,
    private val callbacks: ItemMenuCallbacks? = null
) : Menu {
    private var topView: View? = null
    private var bottomView: View? = null
    private val items = mutableListOf<BottomMenuItem>()
    private val groupVisible = mutableMapOf<Int, Boolean>()
    private val groupEnabled = mutableMapOf<Int, Boolean>()

    /**
     * Untitled-id items all get id -1, so findItem(-1) returns the first of them and
     * removeItem(-1) removes all of them.
     */
    override fun add(title: CharSequence): MenuItem {
        return BottomMenuItem(this, context, -1, title).also { items.add(it) }
    }
    override fun add(titleRes: Int): MenuItem {
        return BottomMenuItem(this, context, -1, context.getString(titleRes)).also { items.add(it) }
    }

    /**
     * The order value is stored on the item only; items, getItem and getItems keep insertion order
     * regardless of it.
     */
    override fun add(groupId: Int, itemId: Int, order: Int, title: CharSequence): MenuItem {
        return BottomMenuItem(this, context, itemId, title, groupId = groupId, order = order).also { items.add(it) }
    }

    override fun add(groupId: Int, itemId: Int, order: Int, titleRes: Int): MenuItem {
        val title = context.getString(titleRes)
        return BottomMenuItem(this, context, itemId, title, groupId = groupId, order = order).also { items.add(it) }
    }

    override fun addSubMenu(title: CharSequence): SubMenu? {
        // The cast holds because every add overload here builds a BottomMenuItem.
        val item = add(title) as BottomMenuItem
        val submenu = SubMenuImpl(context, item, callbacks)
        item.setSubMenu(submenu)
        return submenu
    }

    override fun addSubMenu(titleRes: Int): SubMenu? {
        val subMenuTitle = context.getString(titleRes)
        return addSubMenu(subMenuTitle)
    }

    override fun addSubMenu(groupId: Int, itemId: Int, order: Int, title: CharSequence): SubMenu? {
        val item = add(groupId, itemId, order, title) as BottomMenuItem
        val submenu = SubMenuImpl(context, item, callbacks)
        item.setSubMenu(submenu)
        return submenu
    }

    override fun addSubMenu(groupId: Int, itemId: Int, order: Int, titleRes: Int): SubMenu? {
        val subMenuTitle = context.getString(titleRes)
        return addSubMenu(groupId, itemId, order, subMenuTitle)
    }

    override fun addIntentOptions(
        groupId: Int,
        itemId: Int,
        order: Int,
        caller: ComponentName?,
        specifics: Array<Intent>?,
        intent: Intent?,
        flags: Int,
        outSpecificItems: Array<MenuItem>?
    ): Int {
        return 0
    }

    /**
     * Only items are dropped; group flags and the top and bottom views stay as they were.
     */
    override fun clear() {
        items.clear()
    }

    override fun close() {
    }

    fun getBottomView(): View? {
        return bottomView
    }

    fun getTopView(): View? {
        return topView
    }

    override fun performShortcut(keyCode: Int, event: KeyEvent?, flags: Int): Boolean {
        return false
    }
    override fun isShortcutKey(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun setQwertyMode(isQwerty: Boolean) {
    }

    override fun hasVisibleItems(): Boolean {
        // Reads each item's own isVisible flag; the groupVisible map plays no part here.
        return items.any { it.isVisible }
    }

    /**
     * Returns the earliest added item with this id when several share it.
     */
    override fun findItem(id: Int): BottomMenuItem? {
        return items.firstOrNull { it.itemId == id }
    }

    override fun size(): Int {
        return items.size
    }

    override fun getItem(index: Int): BottomMenuItem {
        return items[index]
    }

    fun groupItemsByGroupId(): Map<Int, List<BottomMenuItem>> {
        // groupBy keeps group ids in first-seen order and items in insertion order within each
        // group.
        return items.groupBy { it.groupId }
    }

    fun getItems():List<BottomMenuItem>{
        // Hands out the backing list itself, so later adds and removals show through it.
        return items
    }

    override fun setGroupCheckable(group: Int, checkable: Boolean, exclusive: Boolean) {
    }

    override fun setGroupVisible(group: Int, visible: Boolean) {
        groupVisible[group] = visible
    }

    override fun setGroupEnabled(group: Int, enabled: Boolean) {
        groupEnabled[group] = enabled
    }

    fun isGroupVisible(group: Int): Boolean {
        // A group that was never set counts as visible; enabled works the same way below.
        return groupVisible[group] ?: true
    }

    fun isGroupEnabled(group: Int): Boolean {
        return groupEnabled[group] ?: true
    }

    override fun removeItem(id: Int) {
        // Unlike findItem, this removes every item carrying the id, not just the first.
        items.removeAll { it.itemId == id }
    }

    override fun removeGroup(groupId: Int) {
        items.removeAll { it.groupId == groupId }
    }

    override fun performIdentifierAction(id: Int, flags: Int): Boolean {
        return false
    }

    fun onItemChecked(item: BottomMenuItem, isChecked: Boolean) {
        // Does nothing when the menu was built without callbacks.
        callbacks?.setItemChecked(item, isChecked)
    }

    fun setItemIcon(item: BottomMenuItem, @DrawableRes iconRes: Int, action: () -> Unit) {
        // The icon and click action are only passed on to the callbacks and are not stored on this
        // menu.
        callbacks?.addMenuItem(item, iconRes, action)
    }

    fun setBottomView(view: View) {
        bottomView = view
    }

    fun setTopView(view: View) {
        topView = view
    }
}
