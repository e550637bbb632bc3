/*
 * Private cloud settings screen, acting as the view side of an MVP pair with
 * PrivateCloudPresenter. onCreate wires each row button to a presenter call, and the presenter
 * drives the screen through the PrivateCloudView methods here. Those methods show or hide panels,
 * set switch states, fill plural labels and progress segments, and open dialogs. Clicks on the
 * backup and space-saver rows send the inverted switch state without flipping it; in this class
 * those switches are set only by updateAutoUploadEnabled and updateSpaceSaverEnabled. The
 * space-used figure animates between successive values, using the two usage fields and one shared
 * animator.
 */
package com.galtetor.app.rewrite.settings

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.base.widget.CollapsingLayout
import com.galtetor.app.rewrite.util.MultiColorProgressBar
import com.galtetor.core.utilities.FileUtils
import unnamed.ContextCompat2
import unnamed.DialogUtils
import unnamed.ActivityNavigator
import unnamed.FeatureFlag
import unnamed.UpgradeDialogLauncher
import unnamed.MvpActivity
import unnamed.PrivateCloudView
import unnamed.QuotaDialogBuilder
import unnamed.hide
import unnamed.setShown
import unnamed.show

class PrivateCloudSettingsActivity : MvpActivity<PrivateCloudView, PrivateCloudPresenter>(), PrivateCloudView {
    /**
     * previousUsage and currentUsage hold the last two distinct values given to updateSpaceUsed.
     * -1 means no value has arrived yet, so the first real value is shown without animation.
     */
    private var previousUsage = -1L
    private var currentUsage = -1L
    /**
     * Holds the running count animation. A new value cancels it before starting another, so only
     * one animation writes the usage text at a time.
     */
    private var animator: ValueAnimator? = null

    /**
     * Read lazily from the launching intent the first time it is used, which is in
     * createPresenter. It is null if the activity was started without the FROM extra.
     */
    val fromExtra: String? by lazy { intent.getStringExtra(FROM) }

    override fun createPresenter(): PrivateCloudPresenter {
        return PrivateCloudPresenter(
                fromExtra,
                App.accountStore.accountManifests,
                App.settings.backupSyncManager,
                App.settings.spaceSaverManager,
                App.appConfig,
                ActivityNavigator(this)
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_private_cloud_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.private_cloud)

        // Both sections start collapsed. The space-saver section also switches its footer button
        // and divider whenever it is toggled.
        setupCollapsible(
                layout = findViewById(R.id.private_cloud_collapsing_layout),
                button = findViewById(R.id.private_cloud_expand_button),
                view = findViewById<ImageView>(R.id.private_cloud_expand_button_icon)
        )

        setupCollapsible(
                layout = findViewById(R.id.private_cloud_ss_collapsing_layout),
                button = findViewById(R.id.private_cloud_ss_expand_button),
                view = findViewById<ImageView>(R.id.private_cloud_ss_expand_button_icon),
                visibleOnClose = findViewById<Button>(R.id.private_cloud_ss_footer_button),
                visibleOnOpen = findViewById<View>(R.id.private_cloud_ss_footer_divider)
        )

        // The main switch is flipped here first, and its new checked state is sent to the
        // presenter. The rows below work differently.
        findViewById<Button>(R.id.private_cloud_toggle_button).setOnClickListener {
            findViewById<SwitchCompat>(R.id.private_cloud_toggle_switch)!!.toggle()
            presenter.updateEnabled(findViewById<SwitchCompat>(R.id.private_cloud_toggle_switch)!!.isChecked)
        }

        findViewById<Button>(R.id.private_cloud_backup_button).setOnClickListener {
            // Sends the opposite of the current switch state but leaves the switch alone. It
            // changes only when updateAutoUploadEnabled is called back.
            presenter.updateAutoUploadEnabled(
                    !findViewById<SwitchCompat>(R.id.private_cloud_backup_switch)!!.isChecked
            )
        }

        findViewById<Button>(R.id.private_cloud_ss_toggle_button).setOnClickListener {
            presenter.updateSpaceSaverEnabled(
                    !findViewById<SwitchCompat>(R.id.private_cloud_ss_toggle_switch)!!.isChecked
            )
        }

        findViewById<Button>(R.id.private_cloud_ss_footer_button).setOnClickListener {
            presenter.clickedStatsFooter()
        }
    }

    /**
     * Collapses the layout and ties the icon's rotation to expansion progress: 0 gives 0 degrees,
     * 0.5 gives 90 and 1 gives 180, so the arrow turns over as the section opens. The optional
     * views are changed only on button clicks, not by the initial collapse.
     */
    private fun setupCollapsible(
            layout: CollapsingLayout,
            button: Button,
            view: View,
            visibleOnClose: View? = null,
            visibleOnOpen: View? = null
    ) {
        layout.collapse(false)
        layout.addProgressListener { expansion ->
            val rotation = (expansion * 180).toFloat()
            view.setRotation(rotation)
        }

        button.setOnClickListener {
            // isClosed is read before toggle(), so it describes the state being left. A closed
            // layout is about to open, so visibleOnOpen is shown and visibleOnClose is hidden.
            visibleOnClose?.visibility = if (!layout.isCollapsed()) View.VISIBLE else View.GONE
            visibleOnOpen?.visibility = if (layout.isCollapsed()) View.VISIBLE else View.GONE
            layout.toggle()
        }
    }

    /**
     * The paused banner follows visible. Its label says it is waiting for Wi-Fi when
     * isWaitingForWifi is set, and for any network otherwise.
     */
    override fun showUploadingMediaFlow(visible: Boolean,
                                        isWaitingForWifi: Boolean) {
        val pausedLayout = findViewById<RelativeLayout>(R.id.private_cloud_paused_layout)
        pausedLayout.setShown(visible)

        val body = findViewById<TextView>(R.id.private_cloud_paused_label)
        body.setText(
                if (isWaitingForWifi) R.string.waiting_for_wifi_connection
                else R.string.waiting_for_network_connection
        )
    }

    private fun updateUsageText(bytes: Long,
                                short: Boolean = false) {
        // Zero or negative byte counts show the literal "0 GB". Otherwise the full format is used,
        // or the short one when short is set, which updateSpaceUsed asks for during large
        // decreasing animations.
        val text = if (bytes <= 0) {
            "0 GB"
        } else if (short) {
            FileUtils.formatShortSize(bytes)
        } else {
            FileUtils.formatSize(bytes)
        }

        findViewById<TextView>(R.id.space_used_text).setText(text)
    }

    override fun updateEnabled(enabled: Boolean) {
        findViewById<SwitchCompat>(R.id.private_cloud_toggle_switch).setChecked(enabled)
    }

    /**
     * Off state: shows the state panel with the cloud-off icon and the "is off" text, hides the
     * backup section and the body text, and always shows the lost-items warning with count in the
     * plural string.
     */
    override fun showUnresolvedItems(count: Int) {
        findViewById<ConstraintLayout>(R.id.private_cloud_state_layout).show()
        findViewById<RelativeLayout>(R.id.private_cloud_backup_layout).hide()
        findViewById<ImageView>(R.id.private_cloud_state_label_icon).setImageResource(R.drawable.ic_cloud_off_white_24dp)
        findViewById<TextView>(R.id.private_cloud_state_label_text).setText(R.string.private_cloud_is_off)

        findViewById<TextView>(R.id.private_cloud_state_label_body_text).hide()

        findViewById<FrameLayout>(R.id.private_cloud_warning_layout).show()
        findViewById<TextView>(R.id.private_cloud_warning_label).setText(ContextCompat2.quantityString(
                this,
                R.plurals.activity_pc_items_could_be_lost_warning,
                count,
                count
        ))
    }

    /**
     * The dialog only informs. Its OK button has an empty handler, so pressing it just dismisses.
     */
    override fun showStorageWarning(recommendedSpace: Long) {
        DialogUtils.show(AlertDialog.Builder(this)
                .setTitle(R.string.private_cloud_storage_warning_title)
                .setMessage(getString(R.string.private_cloud_storage_warning_message, FileUtils.formatSize(recommendedSpace)))
                .setPositiveButton(R.string.ok) { _, _ -> }
        )
    }

    /**
     * Confirming the quota dialog routes to presenter.openSettings(). requiredSpace is handed to
     * the builder as it is.
     */
    override fun showUpgradeDialog(requiredSpace: Long) {
        DialogUtils.showDialog(QuotaDialogBuilder(this)
                .setOnConfirm { presenter.openSettings() }
                .setRequiredSpace(requiredSpace)
                .create()
        )
    }

    override fun updateSpaceSaverEnabled(enabled: Boolean) {
        findViewById<SwitchCompat>(R.id.private_cloud_ss_toggle_switch).setChecked(enabled)
    }

    /**
     * Rebuilds the bar from scratch on each call: it clears the old segments, sets max to quota,
     * and always adds the backed-up segment. Decoy vault, trash and stripe segments are added only
     * when positive. For example, quota 100, backed up 40, decoy 0, trash 5 and stripe 10 give
     * three segments: backed up, trash, and an unlabeled striped one.
     */
    @SuppressLint("StringFormatInvalid")
    override fun showUsageStats(quota: Int,
                                requiredCount: Int,
                                backedUpSize: Int,
                                decoyVaultSize: Int,
                                trashSize: Int,
                                stripeSize: Int) {
        // The progress label's plural counts backedUpSize plus decoyVaultSize, so with 40 and 0 it
        // uses 40.
        val total = backedUpSize + decoyVaultSize
        findViewById<TextView>(R.id.private_cloud_space_progress_label).text = ContextCompat2.quantityString(
                this,
                R.plurals.activity_pc_ss_footer_body,
                total,
                total
        )

        findViewById<TextView>(R.id.private_cloud_space_quota_label).text =
                getString(R.string.activity_pc_space_quota_template, quota)
        findViewById<MultiColorProgressBar>(R.id.private_cloud_space_progress).clearSegments()
        findViewById<MultiColorProgressBar>(R.id.private_cloud_space_progress).max = quota
        findViewById<MultiColorProgressBar>(R.id.private_cloud_space_progress).addSegment(
                progress = backedUpSize,
                color = Color.argb(0xff, 0x00, 0x7a, 0xff),
                label = getString(R.string.private_cloud_settings_usage_backed_up)
        )

        if (decoyVaultSize > 0) {
            findViewById<MultiColorProgressBar>(R.id.private_cloud_space_progress).addSegment(
                    progress = decoyVaultSize,
                    color = Color.argb(0xff, 0x58, 0x56, 0xd6),
                    label = getString(R.string.private_cloud_settings_usage_decoy_vault)
            )
        }

        if (trashSize > 0) {
            findViewById<MultiColorProgressBar>(R.id.private_cloud_space_progress).addSegment(
                    progress = trashSize,
                    color = Color.argb(0xff, 0xaf, 0x52, 0xde),
                    label = getString(R.string.private_cloud_settings_usage_trash)
            )
        }

        // The stripe segment is the only one drawn with the STRIPES fill, and the only one with a
        // null label.
        if (stripeSize > 0) {
            findViewById<MultiColorProgressBar>(R.id.private_cloud_space_progress).addSegment(
                    progress = stripeSize,
                    color = Color.argb(0xff, 0xc7, 0xc6, 0xcb),
                    label = null,
                    fillMode = MultiColorProgressBar.FillMode.STRIPES
            )
        }
    }

    /**
     * The message includes the formatted spaceUsed only when space saver is on. Only the disable
     * button reaches the presenter, through onDisableConfirmed(); cancel just dismisses.
     */
    override fun showSpaceSaverWarning(spaceUsed: Long, spaceSaverEnabled: Boolean) {
        val message = if (spaceSaverEnabled) {
            getString(R.string.private_cloud_disable_warning_message, FileUtils.formatSize(spaceUsed))
        } else {
            getString(R.string.private_cloud_disable_warning_no_space_saver_message)
        }

        DialogUtils.show(AlertDialog.Builder(this)
                .setTitle(R.string.private_cloud_disable_warning_title)
                .setMessage(message)
                .setPositiveButton(R.string.private_cloud_disable) { _, _ ->
                    presenter.onDisableConfirmed()
                }
                .setNegativeButton(R.string.cancel) { _, _ -> }
        )
    }

    /**
     * Full state: unlike showUnresolvedItems, the backup section stays visible and the warning
     * appears only when unresolvedCount is positive. A count of zero hides any warning left over
     * from an earlier state.
     */
    override fun showQuotaFull(unresolvedCount: Int) {
        findViewById<ConstraintLayout>(R.id.private_cloud_state_layout).show()
        findViewById<RelativeLayout>(R.id.private_cloud_backup_layout).show()
        findViewById<ImageView>(R.id.private_cloud_state_label_icon).setImageResource(R.drawable.ic_quota_full_white_24dp)
        findViewById<TextView>(R.id.private_cloud_state_label_text).setText(R.string.private_cloud_is_full)

        findViewById<TextView>(R.id.private_cloud_state_label_body_text).hide()

        if (unresolvedCount > 0) {
            findViewById<FrameLayout>(R.id.private_cloud_warning_layout).show()
            findViewById<TextView>(R.id.private_cloud_warning_label).setText(ContextCompat2.quantityString(
                    this,
                    R.plurals.activity_pc_items_could_be_lost_warning,
                    unresolvedCount,
                    unresolvedCount
            ))
        } else {
            findViewById<FrameLayout>(R.id.private_cloud_warning_layout).hide()
        }
    }

    /**
     * Writes the same body label that showCalculatingStorage fills with its placeholder, so
     * whichever runs last wins.
     */
    override fun showSpaceSaverFooter(count: Int) {
        findViewById<TextView>(R.id.private_cloud_backup_body_text).text = ContextCompat2.quantityString(
                this,
                R.plurals.activity_pc_ss_footer_body,
                count,
                count
        )
    }

    /**
     * The downloading row is visible only for a positive count. Zero or negative hides it.
     */
    override fun showDownloadingMedia(requiredCount: Int) {
        if (requiredCount > 0) {
            findViewById<RelativeLayout>(R.id.private_cloud_downloading_layout).show()
            findViewById<TextView>(R.id.private_cloud_downloading_label).text = ContextCompat2.quantityString(
                    this,
                    R.plurals.items_downloading,
                    requiredCount,
                    requiredCount
            )
        } else {
            findViewById<RelativeLayout>(R.id.private_cloud_downloading_layout).hide()
        }
    }

    /**
     * Repeating the current value returns early, so an animation in progress is not restarted. For
     * example, a first call with 500 moves -1 to previousUsage and prints 500 at once. A later
     * call with 300 animates 500 down to 300.
     */
    override fun updateSpaceUsed(used: Long) {
        if (used == currentUsage) {
            return
        }

        previousUsage = currentUsage
        currentUsage = used

        if (previousUsage < 0) {
            updateUsageText(currentUsage)
            return
        }

        // Cancelling first stops the old animator's update listener from writing text alongside
        // the new one.
        animator?.cancel()
        // Linear interpolation on Long values, which the interpolator then shapes. At fraction 0.5
        // from 5,000,000 to 2,000,000 it gives 5,000,000 + 0.5 × (-3,000,000) = 3,500,000.
        animator = ValueAnimator.ofObject(TypeEvaluator<Long> { fraction, startValue, endValue ->
            startValue + (fraction * (endValue - startValue)).toLong()
        }, previousUsage, currentUsage).apply {
            duration = 1000L
            interpolator = DecelerateInterpolator()

            // The short format is used only while counting down from more than 1,000,000 bytes. So
            // 5,000,000 to 2,000,000 uses it, while 500 to 300 and any increase use the full
            // format.
            val useShort = previousUsage > currentUsage && previousUsage > (1000L * 1000L)
            addUpdateListener { updateUsageText(it.animatedValue as Long, useShort) }
        }

        animator?.start()
    }

    /**
     * The dialog has only the inflated benefit view and no buttons. Being cancelable is what lets
     * the user close it.
     */
    override fun showUpsell() {
        DialogUtils.show(AlertDialog.Builder(this)
                .setView(ContextCompat2.inflate(
                        this,
                        R.layout.upsell_benefit_space_saver_dialog,
                        attachToRoot = false
                ))
                .setCancelable(true)
        )
    }

    /**
     * Both labels show a placeholder until showUsageStats and showSpaceSaverFooter overwrite them
     * with real values.
     */
    override fun showCalculatingStorage() {
        findViewById<TextView>(R.id.private_cloud_space_quota_label).text = getString(R.string.private_cloud_usage_calculating)
        findViewById<TextView>(R.id.private_cloud_backup_body_text).text = getString(R.string.private_cloud_usage_calculating)
    }

    /**
     * Transitional state: hides the state panel and the warning and shows the backup section. The
     * icon and texts are left as they were.
     */
    override fun showTurningOn() {
        findViewById<ConstraintLayout>(R.id.private_cloud_state_layout).hide()
        findViewById<RelativeLayout>(R.id.private_cloud_backup_layout).show()
        findViewById<FrameLayout>(R.id.private_cloud_warning_layout).hide()
    }

    /**
     * The uploading row is shown with a plural count only when count is positive, and hidden
     * otherwise.
     */
    override fun showPcActionFlow(count: Int) {
        if (count > 0) {
            findViewById<RelativeLayout>(R.id.private_cloud_uploading_layout).show()
            findViewById<TextView>(R.id.private_cloud_uploading_label).text = ContextCompat2.quantityString(
                    this,
                    R.plurals.activity_pc_pc_action_progress_body,
                    count,
                    count
            )
        } else {
            findViewById<RelativeLayout>(R.id.private_cloud_uploading_layout).hide()
        }
    }

    /**
     * The callback is passed to UpgradeDialogLauncher wrapped in a lambda. Whether and when it
     * runs is decided there.
     */
    override fun checkFeature(feature: FeatureFlag,
                              callback: () -> Unit) {
        UpgradeDialogLauncher.launchUpgrade(this, feature) { callback() }
    }

    override fun updateAutoUploadEnabled(enabled: Boolean) {
        findViewById<SwitchCompat>(R.id.private_cloud_backup_switch).setChecked(enabled)
    }

    companion object {
        private const val FROM = "FROM"

        /**
         * Callers should start the screen through this factory. It stores from under the FROM key,
         * which fromExtra reads back.
         */
        fun createIntent(context: Context,
                         from: String) = Intent(context, PrivateCloudSettingsActivity::class.java).apply {
            putExtra(FROM, from)
        }
    }
}
