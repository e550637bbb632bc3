/*
 * Connects the browser toolbar's buttons and omnibar input to callbacks supplied by the caller. It
 * switches the toolbar between a browsing arrangement and the tab-list arrangement that
 * showSearchMode enters, and slides the toolbar off-screen and back. attachListeners should run
 * once; its layout listener keeps isWide in step with the toolbar width, and updateLayout rebuilds
 * the toolbar's ConstraintSet as one wide row or two narrow rows. The shared state links the
 * methods: isEditing picks the overflow callback and controls relayouts and the new-tab animation,
 * and toolbarHidden keeps a hidden toolbar offset through relayouts.
 */
package unnamed

import android.app.Activity
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintSet

class BrowserOmnibarController(
    private val binding: BrowserActivityBinding,
    private val activity: Activity,
    private val onProcessInput: (String) -> Unit,
    private val onRefreshClick: () -> Unit,
    private val onShowSearchEngineMenu: () -> Unit,
    private val onBackClick: () -> Unit,
    private val onBackLongClick: () -> Unit,
    private val onForwardClick: () -> Unit,
    private val onForwardLongClick: () -> Unit,
    private val onTabsClick: () -> Unit,
    private val onTabsLongClick: () -> Unit,
    private val onBrowsingOverflowClick: () -> Unit,
    private val onTabsListOverflowClick: () -> Unit,
    private val onNewTabClick: () -> Unit
) {

    /**
     * Set to true by showSearchMode and to false by showBrowseMode. While it is true, width
     * changes do not relayout, overflow clicks go to the tab-list callback, and the new-tab button
     * slides along with the toolbar.
     */
    var isEditing: Boolean = false
        private set
    var searchEngine: String = "google"

    /**
     * True while the toolbar is translated off-screen. It makes repeated calls to hideToolbar or
     * showToolbar do nothing.
     */
    private var toolbarHidden = false
    /**
     * True when the toolbar is at least 600dp wide. Only the layout listener writes it, and it
     * starts false, so the first layout at 600dp or more switches to the wide row.
     */
    var isWide = false
        private set

    fun attachListeners() {
        // The listener fires on every layout pass, so comparing old and new widths skips passes
        // where only the height or position changed.
        binding.toolbar.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            val widthChanged = right - left != oldRight - oldLeft
            if (widthChanged) {
                val toolbarWidth = right - left
                // Converts pixels to dp by dividing by the density. At density 2.625, 1680px gives
                // 640dp, which counts as wide, while 1440px gives about 549dp, which counts as
                // narrow.
                val widthDp = toolbarWidth / activity.resources.displayMetrics.density
                val isNowWide = widthDp >= 600f

                // Only crossing the 600dp threshold triggers a relayout. While editing, the new
                // value is stored and is applied later when showBrowseMode calls updateLayout.
                if (isNowWide != isWide) {
                    isWide = isNowWide
                    if (!isEditing) {
                        updateLayout(isWide)
                    }
                }
            }
        }

        // Consumes only IME_ACTION_GO; any other editor action returns false and gets default
        // handling.
        binding.omnibar.inputField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                val query = binding.omnibar.inputField.text.toString()
                onProcessInput(query)
                ViewUtils.hideKeyboard(binding.omnibar.inputField, activity)
                return@setOnEditorActionListener true
            }
            false
        }

        binding.omnibar.setOnRefreshClickListener {
            onRefreshClick.invoke()
        }

        binding.omnibar.setOnSearchEngineClickListener {
            onShowSearchEngineMenu.invoke()
        }

        binding.omnibar.setOnUrlSubmitListener { url ->
            onProcessInput(url)
            ViewUtils.hideKeyboard(binding.omnibar.inputField, activity)
        }

        binding.buttonBack.setOnClickListener { onBackClick.invoke() }
        // A long press on a disabled button returns false, so the event is not consumed and no
        // history callback runs.
        binding.buttonBack.setOnLongClickListener {
            if (binding.buttonBack.isEnabled) {
                onBackLongClick.invoke()
                true
            } else false
        }

        binding.buttonForward.setOnClickListener { onForwardClick.invoke() }
        binding.buttonForward.setOnLongClickListener {
            if (binding.buttonForward.isEnabled) {
                onForwardLongClick.invoke()
                true
            } else false
        }

        binding.tabsContainer.setOnClickListener { onTabsClick.invoke() }
        binding.tabsContainer.setOnLongClickListener {
            onTabsLongClick.invoke()
            true
        }

        // One overflow button serves both modes, and isEditing picks which callback runs.
        binding.overflow.setOnClickListener {
            if (isEditing) onTabsListOverflowClick.invoke() else onBrowsingOverflowClick.invoke()
        }

        binding.buttonNewTab.setOnClickListener { onNewTabClick.invoke() }
    }

    /**
     * Restores the browsing controls and hides the new-tab button, then redoes the tab-container
     * placement before rebuilding the layout for the current width. If the toolbar was hidden, it
     * slides back in.
     */
    fun showBrowseMode() {
        isEditing = false
        ViewUtils.show(binding.omnibar)
        ViewUtils.hide(binding.progressBar)
        ViewUtils.show(binding.buttonBack)
        ViewUtils.show(binding.buttonForward)
        ViewUtils.show(binding.tabsContainer)
        // Resets the offset that hideToolbar may have given the new-tab button while editing, so
        // the button starts from rest when it is next shown.
        binding.buttonNewTab.translationY = 0f
        ViewUtils.hide(binding.buttonNewTab)
        // Each layout method clones the toolbar's current constraints. updateLayout runs last, so
        // its tabsContainer connections are the ones that stay.
        applyNewTabLayout()
        updateLayout(isWide)

        if (toolbarHidden) {
            showToolbar()
        }
    }

    /**
     * Pins tabsContainer to the toolbar's top, bottom and end with no top margin; showSearchMode
     * uses this while the other browsing controls are hidden.
     */
    fun applyBrowseLayout() {
        val constraintSet = ConstraintSet().apply {
            clone(binding.toolbar)
            connect(R.id.tabsContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(R.id.tabsContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(R.id.tabsContainer, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            setMargin(R.id.tabsContainer, ConstraintSet.TOP, 0)
        }

        constraintSet.applyTo(binding.toolbar)
    }

    /**
     * Anchors tabsContainer's top below the overflow button, with a 4f dpToPx top margin, and its
     * bottom and end to the parent.
     */
    fun applyNewTabLayout() {
        val constraintSet = ConstraintSet().apply {
            clone(binding.toolbar)
            connect(R.id.tabsContainer, ConstraintSet.TOP, R.id.overflow, ConstraintSet.BOTTOM)
            connect(R.id.tabsContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(R.id.tabsContainer, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            setMargin(R.id.tabsContainer, ConstraintSet.TOP, DisplayUtils.dpToPx(activity, 4f).toInt())
        }

        constraintSet.applyTo(binding.toolbar)
    }

    fun showSearchMode() {
        isEditing = true
        // Hides the keyboard before the omnibar that owns the input field disappears, so the
        // keyboard does not stay open.
        ViewUtils.hideKeyboard(binding.omnibar.inputField, activity)
        ViewUtils.hide(binding.omnibar)
        ViewUtils.hide(binding.progressBar)
        ViewUtils.hide(binding.buttonBack)
        ViewUtils.hide(binding.buttonForward)
        ViewUtils.hide(binding.tabsContainer)
        ViewUtils.show(binding.buttonNewTab)
        binding.buttonNewTab.translationY = 0f
        applyBrowseLayout()
        // isEditing is already true at this point, so showToolbar also brings back the new-tab
        // button.
        if (toolbarHidden) showToolbar()
    }

    /**
     * The parameter shadows the property. Wide puts back, forward, overflow, omnibar and tabs in
     * one row, each centred vertically. Narrow puts overflow on top across the full width, with
     * the other four in a row below it at a 12dp gap.
     */
    fun updateLayout(isWide: Boolean) {
        val constraintSet = ConstraintSet().apply {
            clone(binding.toolbar)

            if (isWide) {
                connect(R.id.buttonBack, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(R.id.buttonBack, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.buttonBack, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                // Clearing the end side keeps the button at its own width instead of stretching it
                // between two anchors.
                clear(R.id.buttonBack, ConstraintSet.END)
                setMargin(R.id.buttonBack, ConstraintSet.TOP, 0)

                connect(R.id.buttonForward, ConstraintSet.START, R.id.buttonBack, ConstraintSet.END)
                connect(R.id.buttonForward, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.buttonForward, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                clear(R.id.buttonForward, ConstraintSet.END)
                setMargin(R.id.buttonForward, ConstraintSet.TOP, 0)
                setMargin(R.id.buttonForward, ConstraintSet.START, DisplayUtils.dpToPx(activity, 8f).toInt())

                connect(R.id.overflow, ConstraintSet.START, R.id.buttonForward, ConstraintSet.END)
                connect(R.id.overflow, ConstraintSet.END, R.id.omnibar, ConstraintSet.START)
                connect(R.id.overflow, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.overflow, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                setMargin(R.id.overflow, ConstraintSet.START, DisplayUtils.dpToPx(activity, 8f).toInt())
                setMargin(R.id.overflow, ConstraintSet.END, DisplayUtils.dpToPx(activity, 12f).toInt())
                setMargin(R.id.overflow, ConstraintSet.TOP, 0)

                connect(R.id.omnibar, ConstraintSet.END, R.id.tabsContainer, ConstraintSet.START)
                connect(R.id.omnibar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.omnibar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                // In the wide row, the omnibar hangs only from tabsContainer by its end, and
                // overflow's end attaches to the omnibar's start.
                clear(R.id.omnibar, ConstraintSet.START)
                setMargin(R.id.omnibar, ConstraintSet.TOP, 0)
                setMargin(R.id.omnibar, ConstraintSet.START, 0)
                setMargin(R.id.omnibar, ConstraintSet.END, DisplayUtils.dpToPx(activity, 12f).toInt())

                connect(R.id.tabsContainer, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                connect(R.id.tabsContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.tabsContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                setMargin(R.id.tabsContainer, ConstraintSet.TOP, 0)
            } else {
                connect(R.id.overflow, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.overflow, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(R.id.overflow, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                // The bottom is cleared so overflow sits at the top as its own row, and the
                // second-row views attach below its bottom.
                clear(R.id.overflow, ConstraintSet.BOTTOM)
                setMargin(R.id.overflow, ConstraintSet.START, DisplayUtils.dpToPx(activity, 12f).toInt())
                setMargin(R.id.overflow, ConstraintSet.END, DisplayUtils.dpToPx(activity, 12f).toInt())
                setMargin(R.id.overflow, ConstraintSet.TOP, DisplayUtils.dpToPx(activity, 4f).toInt())

                connect(R.id.buttonBack, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(R.id.buttonBack, ConstraintSet.TOP, R.id.overflow, ConstraintSet.BOTTOM)
                connect(R.id.buttonBack, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                clear(R.id.buttonBack, ConstraintSet.END)
                setMargin(R.id.buttonBack, ConstraintSet.TOP, DisplayUtils.dpToPx(activity, 12f).toInt())

                connect(R.id.buttonForward, ConstraintSet.START, R.id.buttonBack, ConstraintSet.END)
                connect(R.id.buttonForward, ConstraintSet.TOP, R.id.overflow, ConstraintSet.BOTTOM)
                connect(R.id.buttonForward, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                clear(R.id.buttonForward, ConstraintSet.END)
                setMargin(R.id.buttonForward, ConstraintSet.TOP, DisplayUtils.dpToPx(activity, 12f).toInt())
                setMargin(R.id.buttonForward, ConstraintSet.START, DisplayUtils.dpToPx(activity, 8f).toInt())

                connect(R.id.omnibar, ConstraintSet.START, R.id.buttonForward, ConstraintSet.END)
                connect(R.id.omnibar, ConstraintSet.TOP, R.id.overflow, ConstraintSet.BOTTOM)
                connect(R.id.omnibar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                // In the narrow row, the omnibar is placed only by its start after buttonForward.
                clear(R.id.omnibar, ConstraintSet.END)
                setMargin(R.id.omnibar, ConstraintSet.TOP, DisplayUtils.dpToPx(activity, 12f).toInt())
                setMargin(R.id.omnibar, ConstraintSet.START, DisplayUtils.dpToPx(activity, 8f).toInt())
                setMargin(R.id.omnibar, ConstraintSet.END, 0)

                connect(R.id.tabsContainer, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                connect(R.id.tabsContainer, ConstraintSet.TOP, R.id.overflow, ConstraintSet.BOTTOM)
                connect(R.id.tabsContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                setMargin(R.id.tabsContainer, ConstraintSet.TOP, DisplayUtils.dpToPx(activity, 12f).toInt())
            }
        }
        constraintSet.applyTo(binding.toolbar)

        // Applies the hidden offset again using the current height, so a toolbar whose height
        // changed in the new layout stays fully off-screen.
        if (toolbarHidden) {
            binding.toolbar.translationY = binding.toolbar.height.toFloat()
        }
    }

    /**
     * Does nothing if the toolbar is already hidden. The flag is set before the 300ms animation
     * starts, so showToolbar can reverse it at once.
     */
    fun hideToolbar() {
        if (toolbarHidden) return

        val isEditing = isEditing
        // In tabs mode the new-tab button is slid out together with the toolbar
        val hideOffset = if (isEditing) {
            // The extra half button height also carries the new-tab button clear. For example, a
            // 168px toolbar with a 112px button moves both by 168 + 56 = 224px.
            binding.toolbar.height.toFloat() + (binding.buttonNewTab.height / 2f)
        } else {
            binding.toolbar.height.toFloat()
        }

        toolbarHidden = true
        binding.toolbar.animate()
            .translationY(hideOffset)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(300)
            .start()

        if (isEditing) {
            binding.buttonNewTab.animate()
                .translationY(hideOffset)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(300)
                .start()
        }
    }

    /**
     * Slides the toolbar back to zero translation. The new-tab button moves back only while
     * editing, and both mode switches also reset its translationY directly.
     */
    fun showToolbar() {
        if (!toolbarHidden) return

        toolbarHidden = false
        binding.toolbar.animate()
            .translationY(0f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(300)
            .start()

        if (isEditing) {
            binding.buttonNewTab.animate()
                .translationY(0f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(300)
                .start()
        }
    }

    companion object
}
