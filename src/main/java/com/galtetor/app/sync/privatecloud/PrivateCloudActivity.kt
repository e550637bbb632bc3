/*
 * Shows the private cloud backup screen and carries out the StorageView calls that its
 * PrivateCloudPresenter makes, while click listeners send user actions back to that presenter.
 * Most status calls go through showActionLabel, which fills in the single status label and then
 * chooses which child the buttons switcher shows: child 1 for deletion, child 0 otherwise.
 * showStatus can hide that switcher for paid tiers, but only while child 0 is showing, so the two
 * paths share the switcher's state. showFreeBytes keeps the last two byte values and animates the
 * usage text between them.
 */
package com.galtetor.app.sync.privatecloud

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterSlidingPrivateActivity
import com.galtetor.app.base.widget.CollapsingLayout
import com.galtetor.core.utilities.FileUtils
import unnamed.AccountTier
import unnamed.AlertDialogs
import unnamed.AnalyticsEvents
import unnamed.ColorRes2
import unnamed.DebugFlags
import unnamed.DrawableIds
import unnamed.LayoutIds
import unnamed.Logger2
import unnamed.PluralRes
import unnamed.PremiumFeature2
import unnamed.ResourceIds
import unnamed.StorageView
import unnamed.UpgradeDialogLauncher
import unnamed.findAccountStatus
import unnamed.findBackupButton
import unnamed.findBackupToggleButton
import unnamed.findBackupToggleProgress
import unnamed.findDeleteCloudButton
import unnamed.findPcActionLabelBodyText
import unnamed.findPcActionLabelImage
import unnamed.findPcActionLabelLayout
import unnamed.findPcActionLabelText
import unnamed.findPcBackupLabelBodyText
import unnamed.findPcButtonsSwitcher
import unnamed.findPcCollapsingLayout
import unnamed.findPcExpandButton
import unnamed.findPcExpandButtonIcon
import unnamed.findPcHeaderTitle
import unnamed.findPcLearnMoreButton
import unnamed.findPcLearnMoreSpacer
import unnamed.findPcWarningLabel
import unnamed.findPcWarningLayout
import unnamed.findSharedAlbumCard
import unnamed.findSharedAlbumsSwitch
import unnamed.findSharedAlbumsWifiButton
import unnamed.findSpaceSaved
import unnamed.findSpaceUsedProgress
import unnamed.findSpaceUsedValue
import unnamed.findSsCollapsingLayout
import unnamed.findSsExpandButton
import unnamed.findSsExpandButtonIcon
import unnamed.findSsLearnMoreButton
import unnamed.findSsLearnMoreSpacer
import unnamed.findSsToggleButton
import unnamed.findSsToggleToggleButton
import unnamed.findSsToggleToggleProgress
import unnamed.findUpsellButton
import unnamed.findWifiButton
import unnamed.findWifiToggleButton
import unnamed.ViewUtils
import unnamed.createAndShowSafely
import unnamed.getColor
import unnamed.getPluralString
import unnamed.inflateLayout

class PrivateCloudActivity : BasePresenterSlidingPrivateActivity<StorageView, PrivateCloudPresenter>(), StorageView {

    /**
     * Counter used only by cycleDebugState to pick the next sample state.
     */
    private var debugState = 0

    /**
     * -1 means no value has been shown yet, so the first showFreeBytes call sets the text directly
     * instead of animating from a fake start.
     */
    private var currentBytes = -1L
    private var previousBytes = -1L
    /**
     * The running usage animation, kept so a newer value can cancel it before starting its own.
     */
    private var animator: ValueAnimator? = null

    override fun createPresenter(): PrivateCloudPresenter = PrivateCloudPresenter()

    override fun getLayoutId() = LayoutIds.activity_private_cloud

    /**
     * NO_ADS and any tier not listed here (for example BASIC) show the main content, which makes
     * the switcher visible. Paid tiers hide the switcher only if child 0 is displayed, so a delete
     * state already on child 1 stays visible.
     */
    override fun showStatus(status: AccountTier) {
        when (status) {
            AccountTier.NO_ADS -> {
                findAccountStatus().setText(ResourceIds.tier_no_ads)
                showMainContent()
            }
            AccountTier.PRO,
            AccountTier.FREE_PRO -> {
                findAccountStatus().setText(ResourceIds.tier_pro)
                hideContainerIfNotShowing()
            }
            AccountTier.PREMIUM,
            AccountTier.FREE_PREMIUM,
            AccountTier.PREMIUM_UNLIMITED,
            AccountTier.SHARED_PREMIUM -> {
                findAccountStatus().setText(ResourceIds.tier_premium)
                hideContainerIfNotShowing()
            }
            else -> {
                findAccountStatus().setText(ResourceIds.tier_basic)
                showMainContent()
            }
        }
    }

    override fun setWifiOnly(wifiOnly: Boolean) {
        // The flag picks only the reason text. The label always shows the paused icon and title.
        val pauseReason = if (wifiOnly) ResourceIds.paused_wifi_only else ResourceIds.paused_no_network
        showActionLabel(DrawableIds.ic_status_paused, ResourceIds.label_paused, getString(pauseReason))
    }

    override fun setWifiOnlyEnabled(wifiOnly: Boolean) {
        // Only sets the switch's checked state, so the presenter is not called back from here.
        findWifiToggleButton().isChecked = wifiOnly
    }

    override fun setWifiOnlyToggle(wifiOnly: Boolean) {
        // Sets the shared albums switch, the same one that the shared albums wifi button flips.
        findSharedAlbumsSwitch().isChecked = wifiOnly
    }

    override fun setEnabled(enabled: Boolean) {
        findBackupToggleButton().isChecked = enabled
    }

    override fun setToggleInProgress(isToggleInProgress: Boolean) {
        // While the toggle is in progress the button cannot be clicked, and the progress view
        // takes the place of the toggle.
        findSsToggleButton().isClickable = !isToggleInProgress
        ViewUtils.setVisibleOrInvisible(findSsToggleToggleProgress(), isToggleInProgress)
        ViewUtils.setVisibleOrInvisible(findSsToggleToggleButton(), !isToggleInProgress)
    }

    override fun setToggleEnabled(isToggleInProgress: Boolean) {
        // Same pattern as setToggleInProgress, applied to the backup button and its own progress
        // view.
        findBackupButton().isClickable = !isToggleInProgress
        ViewUtils.setVisibleOrInvisible(findBackupToggleProgress(), isToggleInProgress)
        ViewUtils.setVisibleOrInvisible(findBackupToggleButton(), !isToggleInProgress)
    }

    override fun setVisible(enabled: Boolean) {
        findSsToggleToggleButton().isChecked = enabled
    }

    override fun setQueuedCount(count: Int) {
        val pluralString = getPluralString(PluralRes.queued_count, count, count)
        showActionLabel(DrawableIds.ic_status_queued, ResourceIds.label_queued, pluralString)
    }

    override fun setPhotoCount(count: Int) {
        val pluralString = getPluralString(PluralRes.photo_count, count, count)
        showActionLabel(DrawableIds.ic_status_photos, ResourceIds.label_photos, pluralString)
    }

    override fun setVideoCount(count: Int) {
        val pluralString = getPluralString(PluralRes.item_count, count, count)
        // showActionLabel hides the warning layout, so the warning must be shown again after it,
        // and only when count is above 0.
        showActionLabel(DrawableIds.ic_status_videos, ResourceIds.label_videos, pluralString, isWarning = true)
        ViewUtils.setVisibleOrGone(findPcWarningLayout(), count > 0)
        findPcWarningLabel().text = getPluralString(PluralRes.warning_count, count, count)
    }

    override fun showDeleteCount(count: Int) {
        val pluralString = getPluralString(PluralRes.item_count, count, count)
        // isDeleting moves the switcher to child 1 and makes it visible.
        showActionLabel(DrawableIds.ic_status_delete, ResourceIds.label_delete, pluralString, isDeleting = true)
    }

    override fun showFreeBytes(bytes: Long) {
        val initialBytes = currentBytes
        // A repeated value is ignored, so calling again with the same byte count neither restarts
        // nor jumps the animation.
        if (bytes != initialBytes) {
            previousBytes = initialBytes
            currentBytes = bytes

            if (previousBytes < 0) {
                updateUsageText(bytes)
            } else {
                // Cancels any animation still running, so two listeners never write the text at
                // the same time.
                animator?.cancel()
                // The evaluator interpolates linearly in Long. From 1000 to 3000 at fraction 0.5
                // it gives 1000 + (0.5 * 2000).toLong() = 2000.
                val animator = ValueAnimator.ofObject(
                    TypeEvaluator<Long> { fraction: Float, startValue: Long, endValue: Long ->
                        startValue + (fraction * (endValue - startValue)).toLong()
                    },
                    previousBytes,
                    currentBytes
                )
                animator.duration = 1000
                animator.interpolator = DecelerateInterpolator()
                // A shrinking value above a million bytes is shown in megabytes while it animates
                val useMegabytes = previousBytes > currentBytes && previousBytes > 1000000
                animator.addUpdateListener { animation: ValueAnimator ->
                    val currentBytes = animation.animatedValue as Long
                    updateUsageText(currentBytes, useMegabytes)
                }
                animator.start()
                // Stored only after start so the next call can cancel this run.
                this.animator = animator
            }
        }
    }

    override fun showProgress(used: Int, total: Int) {
        // Both strings use used as the count, so the body text counts backed up items, not the
        // total.
        findSpaceUsedValue().text = getString(ResourceIds.used_of_total, used, total)
        findPcBackupLabelBodyText().text = getPluralString(PluralRes.backup_item_count, used, used)
        // max is set before progress, because ProgressBar clamps progress to the current max.
        // Setting 1000 against an old max of 100 would be stored as 100.
        findSpaceUsedProgress().max = total
        findSpaceUsedProgress().progress = used
    }

    override fun showIdle() {
        // Hides both labels and goes back to child 0, but leaves the switcher's visibility as it
        // is.
        findPcWarningLayout().visibility = View.GONE
        findPcActionLabelLayout().visibility = View.GONE
        findPcButtonsSwitcher().displayedChild = 0
    }

    override fun showDone() {
        findSharedAlbumCard().visibility = View.VISIBLE
    }

    override fun showSpaceRequired(bytesRequired: Long, from: String) {
        AlertDialogs.showLowStorageDialog(this, ResourceIds.space_required_title, ResourceIds.space_required_message, bytesRequired, from)
    }

    override fun showSpaceNeeded(bytesRequired: Long, from: String) {
        // Only the confirm button reaches the presenter. Dismissing the dialog in any other way
        // sends nothing.
        AlertDialogs.showLowStorageConfirmDialog(this, ResourceIds.space_needed_title, ResourceIds.space_needed_message, bytesRequired, from) { _: DialogInterface, _: Int ->
            presenter.onLowStorageConfirmed()
        }
    }

    override fun showFeatureUpgrade(feature: PremiumFeature2, callback: () -> Unit) {
        // Wraps the callback in a lambda so the launcher calls it with no arguments.
        UpgradeDialogLauncher.launchUpgrade(this, feature) { callback() }
    }

    override fun onCreate(savedInstance: Bundle?) {
        // enableEdgeToEdge runs before super.onCreate. Listeners are bound only after it, before
        // any view is looked up here.
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        setupToolbar(findViewById<Toolbar>(ResourceIds.toolbar))

        findViewById<Toolbar>(ResourceIds.toolbar).setTitle(ResourceIds.private_cloud_title)

        bindClickListeners()
    }

    private fun bindClickListeners() {
        // Both collapsing sections get the same wiring: start collapsed, arrow follows progress,
        // and texts swap on click.
        setupCollapsingSection(
            findPcCollapsingLayout(),
            findPcExpandButton(),
            findPcExpandButtonIcon(),
            findPcLearnMoreButton(),
            findPcLearnMoreSpacer()
        )
        setupCollapsingSection(
            findSsCollapsingLayout(),
            findSsExpandButton(),
            findSsExpandButtonIcon(),
            findSsLearnMoreButton(),
            findSsLearnMoreSpacer()
        )
        findWifiButton().setOnClickListener {
            // The switch is flipped first, so the presenter receives the new checked state rather
            // than the old one.
            findWifiToggleButton().toggle()
            presenter.onWifiOnlyToggled(findWifiToggleButton().isChecked)
        }
        findSharedAlbumsWifiButton().setOnClickListener {
            findSharedAlbumsSwitch().toggle()
            presenter.onSharedAlbumsWifiOnlyToggled(findSharedAlbumsSwitch().isChecked)
        }
        findSsToggleButton().setOnClickListener {
            presenter.onSsToggleClicked()
        }
        findBackupButton().setOnClickListener {
            // The toggle itself is not flipped here. It changes only when the presenter calls
            // setEnabled, and the presenter gets the opposite of what is shown now.
            presenter.setBackupEnabled(!findBackupToggleButton().isChecked)
        }
        findUpsellButton().setOnClickListener {
            presenter.onUpsellClicked()
        }
        findPcLearnMoreButton().setOnClickListener {
            showLayoutDialog(LayoutIds.dialog_private_cloud_learn_more)
        }
        findSsLearnMoreButton().setOnClickListener {
            showLayoutDialog(LayoutIds.dialog_ss_learn_more)
        }
        findDeleteCloudButton().setOnClickListener {
            showResetDialog()
        }

        // The debug click handler is registered only when the flag is on, and cycleDebugState
        // checks the flag again.
        if (DebugFlags.isEnabled()) {
            findPcHeaderTitle().setOnClickListener { cycleDebugState() }
        }
    }

    private fun hideContainer() {
        findPcButtonsSwitcher().visibility = View.GONE
    }

    private fun hideContainerIfNotShowing() {
        // Child 0 is the main content. Child 1, the delete state, is left visible.
        if (findPcButtonsSwitcher().displayedChild == 0) {
            hideContainer()
        }
    }

    /**
     * The layout is inflated with no parent. The return value is whatever createAndShowSafely
     * gives, so it may be null.
     */
    fun showLayoutDialog(layoutId: Int): AlertDialog? {
        val layout = inflateLayout(layoutId, null)
        val builder = AlertDialog.Builder(this)
            .setView(layout)
            .setCancelable(true)
        return builder.createAndShowSafely()
    }

    private fun setupCollapsingSection(
        target: CollapsingLayout,
        arrowTarget: Button,
        arrowView: View,
        topText: View,
        bottomText: View
    ) {
        // Each section starts collapsed, and its arrow angle is driven from the layout's progress.
        target.collapse(false)
        target.addProgressListener { p -> rotateArrow(arrowView, p) }
        arrowTarget.setOnClickListener {
            // The state is read before toggle(). A collapsed section about to expand shows topText
            // and hides bottomText, and the reverse happens when collapsing.
            topText.visibility = if (target.isCollapsed()) View.VISIBLE else View.GONE
            bottomText.visibility = if (!target.isCollapsed()) View.VISIBLE else View.GONE
            target.toggle()
        }
    }

    private fun rotateArrow(arrow: View, fraction: Float) {
        // Progress 0 gives 0 degrees, 0.5 gives 90 and 1 gives 180, so a fully expanded arrow
        // points the other way.
        arrow.rotation = fraction * 180
    }

    private fun showResetDialog() {
        AlertDialog.Builder(this)
            .setView(layoutInflater.inflate(LayoutIds.dialog_delete_private_cloud, null))
            .setPositiveButton(ResourceIds.delete) { dialog, _ ->
                presenter.onDeleteConfirmed()
                dialog.dismiss()
            }
            .setNegativeButton(ResourceIds.later) { _, _ ->
                App.appConfig.track(AnalyticsEvents.settingsPrivateCloudDeleteLater)
            }
            .createAndShowSafely()
    }

    private fun showActionLabel(
        imageId: Int,
        labelId: Int,
        body: String,
        isWarning: Boolean = false,
        isDeleting: Boolean = false
    ) {
        // Every label hides the warning layout, so callers that need the warning must show it
        // again afterwards.
        findPcWarningLayout().visibility = View.GONE
        findPcActionLabelLayout().visibility = View.VISIBLE
        findPcActionLabelImage().setImageResource(imageId)
        findPcActionLabelText().setText(labelId)
        // The warning colour wins over night mode. Otherwise the night bit of uiMode, masked with
        // UI_MODE_NIGHT_MASK, picks the night or default text colour.
        val colorId = when {
            isWarning -> ColorRes2.alert
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES -> ColorRes2.text_night
            else -> ColorRes2.text_default
        }
        findPcActionLabelText().setTextColor(getColor(colorId))
        findPcActionLabelBodyText().text = body

        if (isDeleting) {
            showDeleteState()
        } else {
            // Passing false sets child 0 without touching visibility, so a switcher hidden for a
            // paid tier stays hidden.
            showMainContent(false)
        }
    }

    private fun showDeleteState() {
        // Unlike showMainContent(false), this always makes the switcher visible.
        findPcButtonsSwitcher().visibility = View.VISIBLE
        findPcButtonsSwitcher().displayedChild = 1
    }

    // Steps through sample states to preview the screen in debug builds
    private fun cycleDebugState() {
        // The guard makes direct calls do nothing when debug is off.
        if (!DebugFlags.isEnabled()) {
            return
        }
        // The counter wraps modulo 6, so clicks step through 1, 2, 3, 4, 5, 0.
        debugState = (debugState + 1) % 6

        Logger2.ErrorLogger.log("debugState = $debugState")

        // Each state sets a label, progress, tier and free bytes. States 4 and 5 both pass the
        // same byte value, so the second of them changes no text.
        when (debugState) {
            0 -> {
                showIdle()
                showFreeBytes(0)
            }
            1 -> {
                setQueuedCount(1000)
                showProgress(1000, 5000)
                showStatus(AccountTier.PRO)
                showFreeBytes(100)
            }
            2 -> {
                setPhotoCount(2345)
                showProgress(100, 5000)
                showStatus(AccountTier.BASIC)
                showFreeBytes(100L * 1024)
            }
            3 -> {
                setVideoCount(4567)
                showProgress(1000, 1000)
                showStatus(AccountTier.PREMIUM)
                showFreeBytes(100L * 1024 * 1024)
            }
            4 -> {
                showDeleteCount(7890)
                showProgress(5000, 5000)
                showStatus(AccountTier.FREE_PREMIUM)
                showFreeBytes(100L * 1024 * 1024 * 1024)
            }
            5 -> {
                setWifiOnly(true)
                showProgress(1234, 5000)
                showStatus(AccountTier.FREE_PREMIUM)
                showFreeBytes(100L * 1024 * 1024 * 1024)
            }
        }
        // Even states (0, 2, 4) check the toggle, and odd states uncheck it.
        setVisible(debugState % 2 == 0)
    }

    private fun updateUsageText(updateValue: Long, mbOnly: Boolean = false) {
        // Zero or negative values show the fixed "0 GB" text. Otherwise mbOnly, which is set only
        // by a shrinking animation above a million bytes, picks the megabyte format.
        findSpaceSaved().text = when {
            updateValue <= 0 -> "0 GB"
            mbOnly -> FileUtils.formatSizeInMb(updateValue)
            else -> FileUtils.formatSize(updateValue)
        }
    }

    private fun showMainContent(animate: Boolean = true) {
        // The flag controls only visibility: true also makes the switcher visible, while false
        // leaves it as it is.
        if (animate) {
            findPcButtonsSwitcher().visibility = View.VISIBLE
        }

        findPcButtonsSwitcher().displayedChild = 0
    }

    companion object {

        /**
         * Builds an explicit intent for this activity. Starting it is up to the caller.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, PrivateCloudActivity::class.java)
        }
    }
}
