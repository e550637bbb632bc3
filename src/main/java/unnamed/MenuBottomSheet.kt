/*
 * Shows a bottom sheet dialog that renders a BottomMenu as a vertical list of rows, with a 1 dp
 * divider between consecutive non-empty groups. rebuildItems asks the listener to fill the menu.
 * It then inflates a row for each item, or adopts the item's own action view, and records maps
 * from item id to binding and view, and from group id to divider. Later calls such as
 * setItemChecked, setItemInProgress and updateItemStates use those maps to change rows in place.
 * Clicks run after a 100 ms delay and go either to the listener or to a SubMenuDialog. Icons
 * requested before their row exists wait in pendingIcons until rebuildItems builds that row.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Passes itself to BottomMenu as ItemMenuCallbacks; addMenuItem and setItemChecked are the
 * overrides that receive those calls.
 */
class MenuBottomSheet(
    context: Context,
    private val callbacks: MenuActionListener,
) : BottomSheetDialog(context), ItemMenuCallbacks {

    /**
     * Assigned in init before rebuildItems runs, so every later method can read it.
     */
    private lateinit var binding: SheetBinding
    private val menu = BottomMenu(context, this)
    /**
     * Holds only rows this class inflated, keyed by item id; items that supply their own action
     * view are not here. Cleared on every rebuild.
     */
    private val itemBindings = mutableMapOf<Int, MenuItemBinding>()
    private val actionViews = mutableMapOf<Int, View>()
    /**
     * Keyed by the group id of the group that follows the divider, so the first non-empty group
     * never has an entry.
     */
    private val dividerViews = mutableMapOf<Int, View>()
    /**
     * Lazy so the color is resolved once, on the first divider or getDividerColor call.
     */
    private val dividerColor = lazy {
        ContextCompat.getColor(context, ColorRes2.divider)
    }
    /**
     * Icon resource and action per item id, for addMenuItem calls that arrive before that item's
     * row exists; rebuildItems consumes each entry once.
     */
    private val pendingIcons = mutableMapOf<Int, Pair<Int, () -> Unit>>()
    /**
     * The submenu dialog currently shown, or null; its dismiss listener resets this.
     */
    private var subMenuDialog: SubMenuDialog? = null

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // The inflated sheet sits inside a ListenerFrameLayout so a callback can run on each
        // layout pass.
        val sheetContent = ListenerFrameLayout(context).apply {
            setBackgroundColor(Color.TRANSPARENT)
        }
        setContentView(sheetContent)

        // Inflated with attachToRoot false and then added explicitly, so the layout params come
        // from sheetContent.
        binding = SheetBinding.inflate(LayoutInflater.from(context), sheetContent, false)
        sheetContent.addView(binding.root)

        // Everything up to the closing brace of this if is skipped when the content view is
        // missing or is not a FrameLayout.
        val designSheet: FrameLayout? =
            (findViewById<View>(android.R.id.content))?.let { it as? FrameLayout }

        if (designSheet != null) {
            val coordinator =
                designSheet.findViewById<View>(ViewIds.coordinator)
            // Sets the coordinator background back to transparent on each layout of the content,
            // not just once.
            sheetContent.setOnLayoutListener { _, _ ->
                coordinator.setBackgroundColor(Color.TRANSPARENT)
            }

            // Drawing edge to edge is set on the window right away if the view is already
            // attached; otherwise it waits for the attach. The listener removes itself, so it runs
            // only once.
            if (designSheet.isAttachedToWindow) {
                window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }
            } else {
                designSheet.addOnAttachStateChangeListener(object :
                    View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) {
                        designSheet.removeOnAttachStateChangeListener(this)
                        window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }
                    }

                    override fun onViewDetachedFromWindow(view: View) = Unit
                })
            }

            // The container stops fitting system windows itself so that the listener below alone
            // decides where the insets go.
            findViewById<View>(ViewIds.container)?.let { root ->
                root.setFitsSystemWindows(false)
                // Move the bottom inset from the sheet container onto the content view
                ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
                    val navBar = insets.getInsets(
                        WindowInsetsCompat.Type.displayCutout()
                                or WindowInsetsCompat.Type.systemBars()
                                or WindowInsetsCompat.Type.navigationBars()
                    )
                    // The container's bottom padding is zeroed so the inset is not applied both to
                    // it and to the content.
                    root.updatePadding(left = root.paddingLeft, right = root.paddingRight, bottom = 0)
                    (binding.content).updatePadding(
                        left = binding.content.paddingLeft,
                        right = binding.content.paddingRight,
                        bottom = navBar.bottom
                    )
                    // Consuming the insets keeps child views from applying them a second time.
                    WindowInsetsCompat.CONSUMED
                }
            }
            findViewById<View>(ViewIds.surface)?.let { surface ->
                surface.setFitsSystemWindows(false)
            }

        }

        // Rows are built during construction, so the sheet has content before show is called.
        rebuildItems()
        // Dialog.cancel also dismisses, so a cancel triggers onCancel and then onDismiss.
        setOnCancelListener { callbacks.onCancel() }
        setOnDismissListener { callbacks.onDismiss() }
    }

    fun getMenu(): BottomMenu = menu

    /**
     * If the row exists, its action icon is shown and a tap runs the action and then dismisses
     * after 100 ms; otherwise the pair is parked. A second call for the same item replaces the
     * parked pair or the click listener.
     */
    override fun addMenuItem(item: BottomSheetMenuItem, iconRes: Int, action: () -> Unit) {
        val itemBinding = itemBindings[item.itemId]
        if (itemBinding != null) {
            val iconView = itemBinding.actionIcon
            iconView.show()
            iconView.setImageResource(iconRes)
            iconView.setOnClickListener {
                binding.root.postDelayed({
                    action()
                    dismiss()
                }, 100)
            }
        } else {
            pendingIcons[item.itemId] = iconRes to action
        }
    }

    /**
     * Returns null for items using their own action view, or before a rebuild that includes the
     * item.
     */
    fun getItemBinding(menuItemId: Int): MenuItemBinding? = itemBindings[menuItemId]

    fun getDividerColor(): Int = dividerColor.value

    /**
     * Returns null when no submenu dialog is open.
     */
    fun getSubMenuOption(menuItemId: Int): SubMenuOption? = subMenuDialog?.getOption(menuItemId)

    /**
     * The order matters: the listener fills the menu first, the old maps and views are cleared
     * before new ones are added, and updateItemStates runs last to apply group and item visibility
     * and enablement.
     */
    fun rebuildItems() {
        callbacks.onMenuCreated(menu)
        itemBindings.clear()
        actionViews.clear()
        dividerViews.clear()
        binding.itemsContainer.removeAllViews()

        // Header and footer views are shown together with their separators only when the menu
        // supplies them; the old child is removed before the new one is added.
        if (menu.getTopView() != null) {
            binding.headerView.show()
            binding.headerSeparator.show()
            binding.headerView.removeAllViews()
            binding.headerView.addView(menu.getTopView())
        } else {
            binding.headerView.hide()
            binding.headerSeparator.hide()
        }
        if (menu.getBottomView() != null) {
            binding.bottomView.show()
            binding.bottomSeparator.show()
            binding.bottomView.removeAllViews()
            binding.bottomView.addView(menu.getBottomView())
        } else {
            binding.bottomView.hide()
            binding.bottomSeparator.hide()
        }

        // Divider placement: with non-empty groups A, B and C, two dividers are added, stored
        // under B and C.
        var firstDivider = true
        // Empty groups are dropped so they produce no divider. Items that are hidden but present
        // still count; their visibility is applied later.
        val visibleMenuItemToggles = menu.groupItemsByGroupId()
            .filterValues { it.isNotEmpty() }

        visibleMenuItemToggles.forEach { (groupId, items) ->
            if (!firstDivider) {
                val divider = View(context).apply {
                    setBackgroundColor(getDividerColor())
                    // Width -1 is MATCH_PARENT; height is 1 dp converted to pixels.
                    layoutParams = LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(context, 1).toInt())
                }
                binding.itemsContainer.addView(divider)
                dividerViews[groupId] = divider
            }
            firstDivider = false
            items.forEach { item ->
                val actionView = item.actionView
                // An item-supplied view is used as is; only its click listener is replaced.
                if (actionView != null) {
                    actionView.setOnClickListener {
                        if (item.isCheckable) {
                            toggleItem(item)
                        } else {
                            dispatchItemClick(item)
                        }
                    }
                    actionViews[item.itemId] = actionView
                    binding.itemsContainer.addView(actionView)
                } else {
                    // Inflated against binding.root for layout params without attaching; the row
                    // is added to itemsContainer below.
                    val itemBinding = MenuItemBinding.inflate(
                        layoutInflater,
                        binding.root,
                        false,
                    )
                    itemBinding.title.text = item.title
                    itemBinding.icon.setImageDrawable(item.icon)
                    // A checkable item always toggles. Other items ignore taps while their
                    // progress indicator is visible.
                    itemBinding.clickArea.setOnClickListener {
                        if (item.isCheckable) {
                            toggleItem(item)
                        } else if (!itemBinding.progress.isVisible) {
                            dispatchItemClick(item)
                        }
                    }
                    itemBinding.clickArea.isClickable = item.isEnabled
                    // For a submenu, the option label shows the title of the first checked sub
                    // item; if none is checked, the label is left as inflated.
                    if (item.hasSubMenu()) {
                        val selectedSubItem = (item.subMenu as? BottomMenu)?.getItems()?.find { it.isChecked }
                        if (selectedSubItem != null) {
                            itemBinding.option.show()
                            itemBinding.option.text = selectedSubItem.title
                        }
                    }
                    itemBinding.toggle.showIf(item.isCheckable)
                    itemBinding.toggle.isChecked = item.isChecked
                    itemBindings[item.itemId] = itemBinding
                    // A parked icon is applied now that the binding exists; addMenuItem will find
                    // the binding this time, and removal ensures it is applied once.
                    pendingIcons.remove(item.itemId)?.let { (iconRes, action) ->
                        addMenuItem(item, iconRes, action)
                    }
                    binding.itemsContainer.addView(itemBinding.root)
                }
            }
        }

        // Enablement and visibility are applied after all rows exist, because the method looks
        // views up through the maps.
        updateItemStates()
    }

    /**
     * Does not flip the switch itself; it asks the listener for the inverted state, and the switch
     * changes only when setItemChecked is called back.
     */
    fun toggleItem(item: BottomSheetMenuItem) {
        callbacks.onMenuItemChecked(item, !item.isChecked)
    }

    /**
     * Does nothing for items without an inflated row.
     */
    override fun setItemChecked(item: BottomSheetMenuItem, isChecked: Boolean) {
        itemBindings[item.itemId]?.toggle?.isChecked = isChecked
    }

    /**
     * True shows the spinner and hides the toggle and option. False hides the spinner and restores
     * the toggle if the item is checkable, else the option if it has a submenu; checkable wins
     * when both apply. Returns early if the menu no longer has the id.
     */
    fun setItemInProgress(menuItemId: Int, inProgress: Boolean) {
        if (inProgress) {
            itemBindings[menuItemId]?.let { itemBinding ->
                itemBinding.progress.show()
                itemBinding.toggle.hide()
                itemBinding.option.hide()
            }
        } else {
            val item = menu.findItem(menuItemId) ?: return
            itemBindings[menuItemId]?.let { itemBinding ->
                itemBinding.progress.hide()
                when {
                    item.isCheckable -> itemBinding.toggle.show()
                    item.hasSubMenu() -> itemBinding.option.show()
                }
            }
        }
    }

    /**
     * Group flags override item flags: in a disabled group every row gets alpha 0.4 and is not
     * clickable, whatever item.isEnabled says. anyVisible is false if the group is hidden or all
     * its items are hidden, which also hides the group's divider.
     */
    fun updateItemStates() {
        menu.groupItemsByGroupId().forEach { (groupId, items) ->
            val groupVisible = menu.isGroupVisible(groupId)
            val anyVisible = groupVisible && items.any { it.isVisible }
            val groupEnabled = menu.isGroupEnabled(groupId)
            items.forEach { item ->
                val itemView = itemBindings[item.itemId]?.root ?: actionViews[item.itemId] ?: return@forEach
                val enabled = groupEnabled && item.isEnabled
                val visible = anyVisible && item.isVisible
                if (enabled) {
                    itemView.alpha = 1f
                    itemView.isClickable = true
                } else {
                    itemView.alpha = 0.4f
                    itemView.isClickable = false
                }
                itemView.visibility = if (visible) View.VISIBLE else View.GONE
            }
            // The first group has no divider entry, so this is a no-op for it.
            dividerViews[groupId]?.visibility = if (anyVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * After a 100 ms delay, a submenu item opens its dialog and dismisses the sheet. Any other
     * item is passed to onMenuItemLongClick, and the sheet is dismissed only if that returns true.
     */
    fun dispatchItemClick(item: BottomSheetMenuItem) {
        binding.root.postDelayed({
            if (item.hasSubMenu()) {
                item.subMenu?.let {
                    showSubMenu(it)
                    dismiss()
                }
            } else {
                if (callbacks.onMenuItemLongClick(item)) {
                    dismiss()
                }
            }
        }, 100)
    }

    /**
     * Any previous submenu dialog is dismissed and forgotten first, so only one is tracked at a
     * time.
     */
    fun showSubMenu(subMenu: SubMenuImpl) {
        subMenuDialog?.getDialog()?.dismiss()
        subMenuDialog = null
        val subItems = subMenu.getItems()
        // The submenu needs at least one item, since first throws on an empty list; the default
        // item, or else the first, gets the by-default description.
        val current = subItems.firstOrNull { it.isDefault() } ?: subItems.first()
        val items = subItems.map { item ->
            SubMenuDialog.Item(
                id = item.itemId,
                text = item.title.toString(),
                description = if (current.itemId == item.itemId) {
                    context.getString(R.string.general_by_default)
                } else {
                    null
                },
            )
        }
        val dialog = SubMenuDialog.Builder(context)
            .title(subMenu.item.title.toString())
            .items(items)
            .selectedIndex(subItems.indexOfFirst { it.isChecked })
            .onSelected { selectedItem ->
                subItems.filter { it.isChecked }.forEach { it.isChecked = false }
                subItems.find { it.itemId == selectedItem.id }?.let(callbacks::onMenuItemLongClick)
            }
            .build()
        // Reports the parent item id once the dialog actually appears.
        dialog.getDialog().setOnShowListener {
            callbacks.onMenuItemSelected(subMenu.item.itemId)
        }
        dialog.getDialog().setOnDismissListener {
            subMenuDialog = null
        }
        dialog.show()
        // Stored after show; the dismiss listener set above clears it again.
        subMenuDialog = dialog
    }

    companion object {

        /**
         * Builds the sheet, whose rows already exist after init, and shows it immediately.
         */
        fun create(context: Context, callbacks: MenuActionListener): MenuBottomSheet {
            return MenuBottomSheet(context, callbacks).apply(BottomSheetDialog::show)
        }

    }

}
