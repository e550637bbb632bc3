/*
 * Shows the backup settings screen and keeps no backup state of its own. Each listener set in
 * onCreate hands the gesture to a PrivateCloudPresenter. The presenter then drives the screen back
 * through the StorageManagementView overrides. The presenter is built from the launch extra plus
 * app-wide stores. Switches never flip themselves; their checked state changes only when the
 * presenter calls showStatus, setSyncEnabled or showSpaceSaverStatus. The scroll area stays hidden
 * until the first showStatus call. Confirmation dialogs run the presenter's callback only from
 * their positive button.
 */
package com.galtetor.app.rewrite.redesign.settings.backup

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import com.galtetor.app.rewrite.util.MultiColorProgressBar
import com.galtetor.core.utilities.FileUtils
import com.safedk.android.utils.Logger
import java.text.NumberFormat
import java.util.Locale
import unnamed.AlertDialogBuilder
import unnamed.BackupStatus
import unnamed.ColorRes
import unnamed.DialogUtils
import unnamed.DrawableIds
import unnamed.LayoutIds
import unnamed.NetworkStatus
import unnamed.PluralRes
import unnamed.PrivateCloudPresenter
import unnamed.QuotaDialogBinding
import unnamed.ResourceIds
import unnamed.SettingsBackupBinding
import unnamed.SpaceSaverStatus
import unnamed.StorageManagementView
import unnamed.SyncStatus
import unnamed.createAndShowSafely
import unnamed.getColorCompat
import unnamed.hide
import unnamed.makeInvisible
import unnamed.setMargins
import unnamed.setVisible
import unnamed.show
import unnamed.showSafely

/**
 * Serves as both the Activity and the StorageManagementView its presenter talks to;
 * createPresenter below supplies that presenter from the launch extra and app-wide singletons.
 */
class PvSettingsBackupActivity : PvBasePresenterPrivateActivity<StorageManagementView, PrivateCloudPresenter>(),
    StorageManagementView {
    companion object {
        /**
         * Extra key shared by createIntent and the from property; both must use the same constant
         * or from reads null.
         */
        private const val KEY_FROM = "FROM"

        /**
         * Launch intent that carries the source tag; starting this activity with any other intent
         * leaves from null, and that null goes straight into the presenter.
         */
        fun createIntent(context: Context, from: String): Intent = Intent(context, PvSettingsBackupActivity::class.java)
            .apply {
                putExtra(KEY_FROM, from)
            }

        // Logs the call before starting the activity; a null intent is ignored.
        @JvmStatic
        fun startActivityWithLogging(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate; any view callback that runs before that throws, because the property
     * is lateinit.
     */
    lateinit var viewBinding: SettingsBackupBinding

    /**
     * Read from the intent on first access, which happens in createPresenter; a missing extra
     * yields null rather than an error.
     */
    val from by lazy { intent.getStringExtra(KEY_FROM) }

    /**
     * Status-icon tints for the three outcomes of showStatus: neutral when done, warning when off
     * or paused, error when over quota. Resolved lazily on first use inside a view callback, so
     * the context is ready by then.
     */
    private val colorNeutral by lazy { getColorCompat(ColorRes.backup_neutral) }
    private val colorWarning by lazy { getColorCompat(ColorRes.backup_warning) }
    private val colorError by lazy { getColorCompat(ColorRes.backup_error) }

    /**
     * Segment colors for the usage bar in showStorageUsage, one per segment kind in the order they
     * are added there.
     */
    val colorDecoy by lazy { getColorCompat(ColorRes.backup_decoy) }
    val colorTrash by lazy { getColorCompat(ColorRes.backup_trash) }
    val colorPending by lazy { getColorCompat(ColorRes.backup_pending) }
    val colorRealBackup by lazy { getColorCompat(ColorRes.backup_real) }

    /**
     * Passing from here forces the lazy intent read, so this must run while the activity's intent
     * is set.
     */
    override fun createPresenter(): PrivateCloudPresenter = PrivateCloudPresenter(
        from,
        App.accountStore.accountManifests,
        App.settings.albumRepository,
        App.settings.backupSyncManager,
        App.settings.spaceSaverManager,
        App.appConfig
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and set as content before any listener below touches its
        // views.
        viewBinding = SettingsBackupBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(DrawableIds.ic_back)
        viewBinding.toolbar.title = getString(ResourceIds.settings_backup_title)

        // Returning true consumes every touch, so the switch never toggles on its own. Only
        // ACTION_DOWN reaches the presenter, which means one call per gesture. The visible state
        // changes only when the presenter calls back into this view.
        viewBinding.switchSync.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) presenter.onSpaceSaverToggled()
            true
        }

        viewBinding.switchBackupOption.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) presenter.onBackupToggled()
            true
        }

        // Plain click rows and buttons forward to presenter methods directly; no local state is
        // changed here.
        viewBinding.rowTrash.setOnClickListener {
            presenter.showHelp()
        }

        viewBinding.switchSpaceSaver.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) presenter.onEnableSpaceSaverClicked()
            true
        }

        viewBinding.buttonIncreaseStorage.setOnClickListener {
            presenter.persistStatus()
        }

        viewBinding.buttonBackupInfo.setOnClickListener {
            presenter.observeAccount()
        }

        viewBinding.buttonSpaceSaverInfo.setOnClickListener {
            presenter.closeView()
        }

        viewBinding.spaceSaverPremiumBar.setOnClickListener {
            presenter.openSpaceSaver()
        }

        // Hidden so no stale or default values show before data arrives; showStatus reveals it at
        // its end.
        viewBinding.scroll.hide()

        // Applies system-bar and cutout insets by hand: side margins on the root, top padding on
        // the app bar, bottom padding on the scroll content.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())

            viewBinding.root.setMargins(left = systemInsets.left, right = systemInsets.right)
            viewBinding.appBarLayout.updatePadding(top = systemInsets.top)
            viewBinding.scroll.updatePadding(bottom = systemInsets.bottom)
            // Consuming the insets stops child views from applying them a second time on top of
            // the padding set here.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // The toolbar's up arrow behaves like the back button; any other item falls through to
            // the base class.
            item.itemId == android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Sets three independent areas from one status: icon and status line by sync state, a warning
     * line by local count, and an info line by network state. Finally it syncs two switches and
     * reveals the screen. Calling it again fully overwrites the earlier result.
     */
    override fun showStatus(status: BackupStatus) {
        // Consulted only when the sync state is none of OFF, SYNCING or PAUSED.
        val quotaReached = status.isOverQuota

        if (status.syncStatus == SyncStatus.OFF) {
            viewBinding.backupStatusIcon.show()
            viewBinding.backupProgress.hide()
            viewBinding.backupStatusIcon.setImageResource(DrawableIds.ic_backup_off)
            viewBinding.backupStatusIcon.backgroundTintList = ColorStateList.valueOf(colorWarning)
            viewBinding.textBackupStatus.text = getString(ResourceIds.backup_status_off)
        } else if (status.syncStatus == SyncStatus.SYNCING) {
            viewBinding.backupStatusIcon.makeInvisible()
            viewBinding.backupProgress.show()

            // Uploads take priority. With uploadCount 3 the uploading plural shows 3. With
            // uploadCount 0 the downloading text shows even when downloadCount is also 0.
            if (status.uploadCount > 0) {
                viewBinding.textBackupStatus.text = resources
                    .getQuantityString(
                        PluralRes.backup_uploading_items,
                        status.uploadCount,
                        status.uploadCount
                    )
            } else {
                viewBinding.textBackupStatus.text = resources
                    .getQuantityString(
                        PluralRes.backup_downloading_items,
                        status.downloadCount,
                        status.downloadCount
                    )
            }
        } else if (status.syncStatus == SyncStatus.PAUSED) {
            viewBinding.backupStatusIcon.show()
            viewBinding.backupProgress.hide()
            viewBinding.backupStatusIcon.setImageResource(DrawableIds.ic_backup_paused)
            viewBinding.backupStatusIcon.backgroundTintList = ColorStateList.valueOf(colorWarning)
            viewBinding.textBackupStatus.text = resources
                .getQuantityString(
                    PluralRes.backup_paused_items,
                    status.pendingCount,
                    status.pendingCount
                )
        } else {
            // Example: an over-quota status shows the error-tinted quota icon. Otherwise the
            // neutral done icon shows, with text chosen by the local count below.
            when (quotaReached) {
                true -> {
                    viewBinding.backupStatusIcon.show()
                    viewBinding.backupProgress.hide()
                    viewBinding.backupStatusIcon.setImageResource(DrawableIds.ic_backup_quota_reached)
                    viewBinding.backupStatusIcon.backgroundTintList = ColorStateList.valueOf(colorError)
                    viewBinding.textBackupStatus.text = getString(ResourceIds.backup_status_quota_reached)
                }
                else -> {
                    viewBinding.backupStatusIcon.show()
                    viewBinding.backupProgress.hide()
                    viewBinding.backupStatusIcon.setImageResource(DrawableIds.ic_backup_done)
                    viewBinding.backupStatusIcon.backgroundTintList = ColorStateList.valueOf(colorNeutral)
                    // quota.local above zero is shown as a count of items that stay on the device.
                    // Example: local 4 gives the non-movable plural for 4. At 0 the plain complete
                    // text is used.
                    if (status.quota.local > 0) {
                        val nonMovableCount = status.quota.local
                        viewBinding.textBackupStatus.text = resources
                            .getQuantityString(
                                PluralRes.backup_non_movable_items,
                                nonMovableCount,
                                nonMovableCount
                            )
                    } else {
                        viewBinding.textBackupStatus.text = getString(ResourceIds.backup_status_complete)
                    }
                }
            }
        }

        // When sync is OFF the warning shows even if quota.local is 0, using the plural's zero
        // form. In any other state it shows only for a positive local count.
        if (status.syncStatus == SyncStatus.OFF) {
            viewBinding.textBackupWarning.show()
            viewBinding.textBackupWarning.text = resources.getQuantityString(
                PluralRes.backup_warning_items,
                status.quota.local,
                status.quota.local
            )
        } else if (status.quota.local > 0) {
            viewBinding.textBackupWarning.show()
            viewBinding.textBackupWarning.text = resources.getQuantityString(
                PluralRes.backup_warning_items,
                status.quota.local,
                status.quota.local
            )
        } else {
            viewBinding.textBackupWarning.hide()
        }

        // The info line appears only while PAUSED with one of three network reasons. Any other
        // state hides it, including a pause with a different network status.
        if (status.syncStatus == SyncStatus.PAUSED && status.networkStatus == NetworkStatus.PLANE_MODE) {
            viewBinding.textBackupInfo.show()
            viewBinding.textBackupInfo.text = getString(ResourceIds.backup_info_plane_mode)
        } else if (status.syncStatus == SyncStatus.PAUSED && status.networkStatus == NetworkStatus.WIFI_ONLY) {
            viewBinding.textBackupInfo.show()
            viewBinding.textBackupInfo.text = getString(ResourceIds.backup_info_wifi_only)
        } else if (status.syncStatus == SyncStatus.PAUSED && status.networkStatus == NetworkStatus.NO_CONNECTION) {
            viewBinding.textBackupInfo.show()
            viewBinding.textBackupInfo.text = getString(ResourceIds.backup_info_no_connection)
        } else {
            viewBinding.textBackupInfo.hide()
        }

        // Keeps the touch-locked switches in step with the presenter, since the switches cannot
        // change themselves.
        viewBinding.switchSync.isChecked = status.isSyncOn
        viewBinding.switchBackupOption.isChecked = status.isWifiOnly

        // The first call here is what makes the screen visible after onCreate hid it.
        viewBinding.scroll.show()
    }

    override fun updateTrashBadge(trashCount: Int, hasNewItems: Boolean) {
        // Plain string conversion with no locale grouping, so 1234 shows as "1234".
        viewBinding.textTrashCount.text = "$trashCount"
        // The selected state flags new items; how that looks depends on the view's state-based
        // resources.
        viewBinding.textTrashCount.isSelected = hasNewItems
    }

    override fun showBytesSaved(bytes: Long) {
        viewBinding.textBytesSaved.text = FileUtils.formatBytes(bytes)
    }

    override fun showSpaceSaverStatus(spaceSaverStatus: SpaceSaverStatus) {
        // Formats the saved bytes into the status string, then updates the switch and the reclaim
        // area through the same helper the rest of the screen uses.
        viewBinding.textSpaceSaverSaved.text =
            getString(ResourceIds.space_saver_bytes_saved, FileUtils.formatBytes(spaceSaverStatus.bytesSaved))

        updateSpaceSaverUi(spaceSaverStatus.enabled)
    }

    override fun setSyncEnabled(isSyncOn: Boolean) {
        viewBinding.switchSync.isChecked = isSyncOn
    }

    @SuppressLint("SetTextI18n", "DefaultLocale")
    override fun showStorageUsage(
        isSyncOn: Boolean,
        usedTotal: Int,
        quota: Int,
        realCount: Int,
        decoyCount: Int,
        trashCount: Int,
        pendingCount: Int
    ) {
        if (isSyncOn) {
            // Float division keeps fractions before the percent is truncated.
            val ratio = usedTotal.toFloat() / quota.toFloat()

            // Below one percent, a non-empty backup shows two decimals instead of "0%"
            val percent = (ratio * 100).toInt()
            // Example with quota 1000: usedTotal 3 gives ratio 0.003 and percent 0, so the text is
            // "0.30%". usedTotal 505 truncates to "50%", and usedTotal 0 shows "0%". String.format
            // uses the default locale, so the decimal separator follows the device.
            viewBinding.textUsagePercent.text = when {
                percent < 1 && usedTotal > 0 -> String.format("%.2f", (ratio * 100)) + "%"
                else -> "$percent%"
            }

            // Raw used and quota counts for the caption, independent of the percent rounding
            // above.
            viewBinding.textUsageCount.text = getString(ResourceIds.backup_usage_count, usedTotal, quota)

            // The bar's max is the quota. Segments are rebuilt in a fixed order: real, decoy,
            // trash, then pending. Pending alone is unlabeled and drawn as stripes.
            viewBinding.usageBar.apply {
                max = quota
                clearSegments()

                addSegment(realCount, colorRealBackup, getString(ResourceIds.backup_usage_real))
                addSegment(decoyCount, colorDecoy, getString(ResourceIds.backup_usage_decoy))
                addSegment(trashCount, colorTrash, getString(ResourceIds.backup_usage_trash))
                addSegment(pendingCount, colorPending, null, MultiColorProgressBar.FillMode.STRIPES)
            }
        } else {
            // With sync off, the percent is forced to 0 and all four segments get size 0, keeping
            // their labels. The usage count caption is not touched and keeps its previous text.
            viewBinding.textUsagePercent.text = "0%"

            viewBinding.usageBar.apply {
                max = quota
                clearSegments()

                addSegment(0, colorRealBackup, getString(ResourceIds.backup_usage_real))
                addSegment(0, colorDecoy, getString(ResourceIds.backup_usage_decoy))
                addSegment(0, colorTrash, getString(ResourceIds.backup_usage_trash))
                addSegment(0, colorPending, null, MultiColorProgressBar.FillMode.STRIPES)
            }
        }
    }

    /**
     * The negative button does nothing; onConfirmed runs only from the positive button, so
     * dismissing the dialog changes nothing.
     */
    override fun showConfirmDialog(onConfirmed: () -> Unit) {
        DialogUtils.createAndShowSafely(
            AlertDialogBuilder(this)
                .setTitle(ResourceIds.backup_confirm_title)
                .setMessage(ResourceIds.backup_confirm_message)
                .setPositiveButton(ResourceIds.backup_confirm_action) { _, _ -> onConfirmed() }
                .setNegativeButton(ResourceIds.cancel) { _, _ -> }
        )
    }

    /**
     * The message depends on direction: turning on quotes the bytes to be saved, and turning off
     * uses a fixed text that ignores spaceSavedBytes.
     */
    override fun showSpaceSaverConfirm(spaceSaverOn: Boolean, spaceSavedBytes: Long, onConfirmed: () -> Unit) {
        val text = when (spaceSaverOn) {
            true -> getString(ResourceIds.space_saver_confirm_on_message, FileUtils.formatBytes(spaceSavedBytes))
            false -> getString(ResourceIds.space_saver_confirm_off_message)
        }

        DialogUtils.createAndShowSafely(
            AlertDialogBuilder(this)
                .setButtonColor(ColorRes.space_saver_dialog_color)
                .setTitle(ResourceIds.space_saver_confirm_title)
                .setMessage(text)
                .setPositiveButton(ResourceIds.space_saver_confirm_action) { _, _ -> onConfirmed() }
                .setNegativeButton(ResourceIds.cancel) { _, _ -> }
        )
    }

    /**
     * The message string is parsed as HTML so its markup renders. The positive button opens the
     * system internal-storage settings through startActivityWithLogging; this is not a presenter
     * callback.
     */
    override fun showInsufficientSpace(bytesRequired: Long) {
        DialogUtils.showSafely(
            AlertDialogBuilder(this)
                .setTitle(ResourceIds.insufficient_space_title)
                .setMessage(
                    HtmlCompat.fromHtml(
                        getString(ResourceIds.insufficient_space_message, FileUtils.formatBytes(bytesRequired)),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                )
                .setNegativeButton(ResourceIds.cancel, null)
                .setPositiveButton(ResourceIds.open_storage_settings) { _, _ ->
                    startActivityWithLogging(
                        this,
                        Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS)
                    )
                }
                .create()
        )
    }

    override fun showQuota(basicQuota: Int, premiumQuota: Int) {
        val quotaDialogBinding = QuotaDialogBinding.inflate(layoutInflater)
        // A fixed US format gives comma grouping, for example 10000 becomes "10,000", whatever the
        // device locale.
        val format = NumberFormat.getNumberInstance(Locale.US)
        quotaDialogBinding.textQuota.setText(
            getString(
                ResourceIds.backup_quota_message,
                format.format(basicQuota),
                format.format(premiumQuota)
            )
        )

        DialogUtils.createAndShowSafely(
            AlertDialogBuilder(this)
                .setView(quotaDialogBinding.root)
                .setCancelable(true)
                .setPositiveButton(ResourceIds.ok, null)
        )
    }

    /**
     * Same confirm pattern as above, with an HTML message quoting the formatted byte count;
     * onConfirmed runs only on the positive button.
     */
    override fun showSpaceSaverPrompt(spaceSavedBytes: Long, onConfirmed: () -> Unit) {
        DialogUtils.createAndShowSafely(
            AlertDialogBuilder(this)
                .setTitle(ResourceIds.space_saver_prompt_title)
                .setMessage(
                    HtmlCompat.fromHtml(
                        getString(ResourceIds.space_saver_prompt_message, FileUtils.formatBytes(spaceSavedBytes)),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                )
                .setPositiveButton(ResourceIds.space_saver_prompt_action) { _, _ -> onConfirmed() }
                .setNegativeButton(ResourceIds.cancel) { _, _ -> }
        )
    }

    /**
     * Shows a cancelable dialog built from a fixed layout with a single OK button; nothing is
     * reported back to the presenter.
     */
    override fun hideProgress() {
        DialogUtils.createAndShowSafely(
            AlertDialogBuilder(this)
                .setView(LayoutIds.dialog_backup_info)
                .setCancelable(true)
                .setPositiveButton(ResourceIds.ok, null)
        )
    }

    /**
     * Shared by showSpaceSaverStatus. The reclaim background is visible exactly when the space
     * saver is off, so the two views always show opposite states.
     */
    fun updateSpaceSaverUi(isSpaceSaverOn: Boolean) {
        viewBinding.switchSpaceSaver.isChecked = isSpaceSaverOn
        viewBinding.spaceSaverReclaimBackground.setVisible(!isSpaceSaverOn)
    }

    /**
     * Both upsell views show only for non-premium users and hide together once premium is set.
     */
    override fun setPremium(isPremium: Boolean) {
        viewBinding.buttonIncreaseStorage.setVisible(!isPremium)
        viewBinding.spaceSaverPremiumBar.setVisible(!isPremium)
    }
}
