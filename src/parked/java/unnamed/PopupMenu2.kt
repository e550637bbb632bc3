/*
 * Builds and shows an Android popup window for a menu that is inflated from a resource or filled
 * by a listener. Items are stored in menuBuilder, and each show call runs createPopup again.
 * createPopup lets onMenuCreate change the menu, adds one view per visible item, group by group,
 * measures the layout and wraps it in a PopupWindow. Clicks on enabled items go to onMenuItemClick
 * and then close the popup, and closing calls onDismiss. Listeners and tinting are read when the
 * popup is built, so changes take effect at the next show.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.annotation.MenuRes
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat

import com.galtetor.app.rewrite.redesign.extensions.setThemeBackground

class PopupMenu2(private val context: Context, private val anchorView: View) {

    private val inflater by lazySynchronized { LayoutInflater.from(context) }

    private var onMenuItemClick: ((MenuItem) -> Boolean)? = null
    private var onMenuCreate: ((Menu) -> Unit)? = null
    var onDismiss: (() -> Unit)? = null
    private var tintIcons = true
    private val menuBuilder = BottomMenu(context)

    /**
     * Holds the divider colour resolved from Colors.divider, used as the background of each
     * divider line.
     */
    private val itemSize by lazySynchronized {
        ContextCompat.getColor(context, Colors.divider)
    }

    private fun createPopup(): PopupWindow {
        // Runs on every build, before grouping, so the listener can add, hide or change items each
        // time the popup is shown.
        onMenuCreate?.invoke(menuBuilder)

        val binding = PopupMenuBinding.inflate(inflater)

        val itemToMenuItemViews = mutableMapOf<BottomSheetMenuItem, MenuItemBinding>()
        val itemToActionViews = mutableMapOf<BottomSheetMenuItem, View>()
        val itemToIconViews = mutableMapOf<BottomSheetMenuItem, View>()
        val dividerViews = mutableMapOf<Int, View>()

        // Groups with no items are dropped here so that they produce no divider.
        val itemsWithGroups = menuBuilder.groupItemsByGroupId().filter { (_, items) -> items.isNotEmpty() }

        var anyItemHasIcon = false

        itemsWithGroups.entries.forEachIndexed { groupIndex, (groupId, items) ->
            if (groupIndex > 0) {
                val divider = View(context).apply {
                    setBackgroundColor(itemSize)
                    layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, dpToPxInt(context, 1))
                }
                binding.menuContainer.addView(divider)
                dividerViews[groupId] = divider
            }

            // Groups made only of untitled icons are shown as one row of icons
            if (!items.all { item -> item.title.isEmpty() && item.icon != null }) {
                items.forEach { item ->
                    if (!item.isVisible) return@forEach

                    // An item with its own action view is added as it is and gets no row layout;
                    // it still receives the click handler below.
                    val actionView = item.actionView
                    if (actionView != null) {
                        itemToActionViews[item] = actionView
                        binding.menuContainer.addView(actionView)
                        return@forEach
                    }

                    val view = MenuItemBinding.inflate(inflater, binding.menuContainer, false).apply {
                        title.text = item.title
                        icon.setImageDrawable(item.icon)
                        if (!tintIcons) {
                            icon.setColorFilter(Color.TRANSPARENT)
                        }

                        container.isClickable = item.isEnabled
                        // Disabled rows are drawn at half opacity and are not clickable.
                        root.alpha = if (item.isEnabled) 1f else 0.5f

                        if (item.hasSubMenu()) {
                            // Shows the title of the first checked sub-item as the row's current
                            // option; the option stays hidden if nothing is checked.
                            item.subMenu?.items?.firstOrNull { it.isChecked }?.let { optionItem ->
                                option.show()
                                option.text = optionItem.title
                            }
                        }

                        toggle.visible = item.isCheckable
                        toggle.isChecked = item.isChecked
                    }

                    itemToMenuItemViews[item] = view
                    binding.menuContainer.addView(view.root)

                    // Only titled rows count here, since icon-only groups take the other branch.
                    anyItemHasIcon = anyItemHasIcon || item.icon != null
                }
            } else {
                val groupView = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            viewDpToPx(this, 56f).toInt()
                    )
                    viewDpToPx(this, 16f).toInt().let { padding ->
                        setPadding(padding, 0, padding, 0)
                    }
                }

                items.forEach { item ->
                    if (!item.isVisible) return@forEach

                    val iconView = ImageView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(0,
                                viewDpToPx(this, 48f).toInt(),
                                1f
                        )
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        viewDpToPx(this, 12f).toInt().let { padding ->
                            setPadding(padding, padding, padding, padding)
                        }
                        setImageDrawable(item.icon)
                        setThemeBackground(this, R.attr.itemBackground)
                        alpha = if (item.isEnabled) 1f else 0.5f
                        isClickable = item.isEnabled
                    }

                    groupView.addView(iconView)
                    itemToIconViews[item] = iconView
                }

                binding.menuContainer.addView(groupView)
            }
        }

        // If no titled row has an icon, every icon slot is hidden so the titles line up without an
        // empty gap.
        if (!anyItemHasIcon) {
            itemToMenuItemViews.forEach { (_, view) ->
                view.icon.hide()
            }
        }

        // Measuring with UNSPECIFIED gives the content its natural size, which then becomes the
        // fixed window size.
        val maxWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val maxHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.root.measure(maxWidthSpec, maxHeightSpec)
        val width = binding.root.measuredWidth
        val height = binding.root.measuredHeight
        val popup = PopupWindow(binding.root, width, height)
        // Focusable together with outside-touchable makes a tap outside the popup close it.
        popup.isFocusable = true
        popup.isOutsideTouchable = true
        popup.setOnDismissListener {
            onDismiss?.invoke()
        }

        (itemToMenuItemViews.mapValues { it.value.container } + itemToActionViews + itemToIconViews).forEach { (item, view) ->
            if (item.isEnabled) {
                // Rows, action views and icons all share this path. Disabled items get no
                // listener, and the listener's Boolean result is ignored because the popup always
                // closes.
                view.setOnClickListener {
                    onMenuItemClick?.invoke(item)
                    popup.dismiss()
                }
            }
        }

        return popup
    }

    fun inflateMenu(@MenuRes menuRes: Int) {
        val menuInflater = MenuInflater(context)
        menuInflater.inflate(menuRes, menuBuilder)
    }

    fun setOnMenuItemClickListener(listener: (MenuItem) -> Boolean) {
        this.onMenuItemClick = listener
    }

    fun setOnMenuCreateListener(listener: (Menu) -> Unit) {
        this.onMenuCreate = listener
    }

    fun setTintIcons(tint: Boolean) {
        tintIcons = tint
    }

    fun showAsDropDown(xoff: Int = 0, yoff: Int = 0, centered: Boolean = false) {
        val popup = createPopup()
        // With centered set, the popup is shifted back by half its size; a 200 by 100 popup with
        // zero offsets moves by -100 and -50.
        PopupWindowCompat.showAsDropDown(popup, anchorView,
                if (centered) xoff - (popup.width / 2) else xoff,
                if (centered) yoff - (popup.height / 2) else yoff,
                Gravity.BOTTOM)
    }

    fun showAtLocation(x: Int, y: Int) {
        val popup = createPopup()

        // Not focusable, so the window underneath keeps input focus; outside touches are caught by
        // the interceptor and close the popup.
        popup.isFocusable = false
        popup.isOutsideTouchable = true
        popup.setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                popup.dismiss()
                true
            } else {
                false
            }
        }

        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        // x and y are offsets from the anchor's top-left corner on screen, not absolute screen
        // coordinates.
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + x, location[1] + y)
    }

}
