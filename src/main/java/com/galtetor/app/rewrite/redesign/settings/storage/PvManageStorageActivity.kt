/*
 * Shows local storage usage and backup status, with presenter callbacks drawn into the
 * StorageUsageBinding views, mostly through the shared StorageUsageController. onCreate inflates
 * the binding, builds the controller on it and then wires the two buttons to the BackupPresenter
 * made by createPresenter. The presenter drives the screen through the CacheCleanupView methods.
 * Usage figures, cleared bytes and confirmation prompts go to the controller, while showStatus
 * draws the backup card straight from a BackupStatus.
 */
package com.galtetor.app.rewrite.redesign.settings.storage

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import unnamed.BackupPresenter
import unnamed.BackupStatus
import unnamed.CacheCleanupView
import unnamed.ColorRes2
import unnamed.DrawableIds
import unnamed.PluralRes
import unnamed.ResourceIds
import unnamed.StorageUsageBinding
import unnamed.SyncStatus
import unnamed.conceal
import unnamed.hide
import unnamed.show

class PvManageStorageActivity : PvBasePresenterPrivateActivity<CacheCleanupView, BackupPresenter>(),
    CacheCleanupView {

    /**
     * Created in onCreate once the binding exists, and every view callback delegates to it, so a
     * presenter call that arrives before onCreate would hit an uninitialized lateinit property and
     * throw.
     */
    private lateinit var viewHelper: StorageUsageController
    private lateinit var viewBinding: StorageUsageBinding
    private var confirmed = false

    companion object IntentFactory {
        fun createIntent(context: Context): Intent {
            return Intent(context, PvManageStorageActivity::class.java)
        }
    }

    override fun createPresenter(): BackupPresenter {
        // Built with this activity as the view, plus the backup sync manager and config taken from
        // App.
        return BackupPresenter(this,
            App.settings.backupSyncManager,
            App.appConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and set as content before the controller is built, because
        // the controller is handed the binding.
        viewBinding = StorageUsageBinding.inflate(layoutInflater)
        setContentView(viewBinding.container)
        viewHelper = StorageUsageController(this, viewBinding)

        viewHelper.setupToolbar()
        // Clicks only forward to the presenter, and its results come back through the view methods
        // below.
        viewBinding.primaryButton.setOnClickListener { presenter.loadCountdown() }
        viewBinding.secondaryButton.setOnClickListener { presenter.updateProgress() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home item closes the screen and reports the event as handled, and any
        // other item falls through to the default handling.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override val isStoragePermissionRequired: Boolean
        get() = confirmed

    override fun showStorageUsage(totalLocalBytes: Long, appDataBytes: Long, cacheBytes: Long) {
        viewHelper.showUsage(totalLocalBytes, appDataBytes, cacheBytes)
    }

    override fun showBytesCleared(bytesCleared: Long) {
        viewHelper.showCacheCleared(bytesCleared)
    }

    override fun showStatus(status: BackupStatus) {
        // Checked only after the off, syncing and paused states
        val complete = status.quota.used >= status.totalCount
        // Branches are tried top to bottom, so the sync status wins over completeness; every
        // branch rewrites the summary, the title and the card background, so none of these keeps
        // text from an earlier call.
        when {
            status.syncStatus == SyncStatus.OFF -> {
                viewBinding.iconView.show()
                viewBinding.progressBar.hide()
                viewBinding.iconView.setImageResource(DrawableIds.iconBackupOff)
                viewBinding.iconView.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this, ColorRes2.statusInactive))
                viewBinding.summaryText.text = getString(ResourceIds.backupOff)
                // The count is passed twice, once to pick the plural form and once as the format
                // argument.
                viewBinding.titleText.text = resources.getQuantityString(PluralRes.itemsCount,
                    status.totalCount,
                    status.totalCount)
                viewBinding.contentLayout.setBackgroundResource(DrawableIds.cardBackground)
            }
            status.syncStatus == SyncStatus.SYNCING -> {
                // This branch swaps the icon for the progress bar and leaves the icon's image and
                // tint as they were.
                viewBinding.iconView.conceal()
                viewBinding.progressBar.show()
                // Uploads take precedence: with uploadCount 3 and downloadCount 5 the text reports
                // three uploads, and downloads show only when uploadCount is zero or below.
                viewBinding.summaryText.text = if (status.uploadCount > 0) {
                    resources.getQuantityString(PluralRes.uploadingCount,
                        status.uploadCount,
                        status.uploadCount)
                } else {
                    resources.getQuantityString(PluralRes.downloadingCount,
                        status.downloadCount,
                        status.downloadCount)
                }
                viewBinding.titleText.text = getString(ResourceIds.backupStatusSubtitle)
                viewBinding.contentLayout.setBackgroundResource(DrawableIds.cardBackground)
            }
            status.syncStatus == SyncStatus.PAUSED -> {
                viewBinding.iconView.show()
                viewBinding.progressBar.hide()
                viewBinding.iconView.setImageResource(DrawableIds.iconBackupPaused)
                viewBinding.iconView.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this, ColorRes2.statusInactive))
                // The paused text counts pendingCount items, not the upload or download counts.
                viewBinding.summaryText.text = resources.getQuantityString(
                    PluralRes.pausedCount,
                    status.pendingCount,
                    status.pendingCount
                )
                viewBinding.titleText.text = getString(ResourceIds.backupStatusSubtitle)
                viewBinding.contentLayout.setBackgroundResource(DrawableIds.cardBackground)
            }
            complete -> {
                viewBinding.iconView.show()
                viewBinding.progressBar.hide()
                viewBinding.iconView.setImageResource(DrawableIds.iconBackupComplete)
                viewBinding.iconView.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this, ColorRes2.statusComplete))
                viewBinding.summaryText.text = getString(ResourceIds.backupComplete)
                viewBinding.titleText.text = resources.getQuantityString(PluralRes.itemsCount,
                    status.totalCount,
                    status.totalCount)
                // Only the complete state uses the complete card background and the statusComplete
                // tint.
                viewBinding.contentLayout.setBackgroundResource(DrawableIds.cardBackgroundComplete)
            }
            else -> {
                // Reached for any other sync status when quota.used is below totalCount, and shows
                // the backup-on state with the active tint.
                viewBinding.iconView.show()
                viewBinding.progressBar.hide()
                viewBinding.iconView.setImageResource(DrawableIds.iconBackupOn)
                viewBinding.iconView.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this, ColorRes2.statusActive))
                viewBinding.summaryText.text = getString(ResourceIds.backupOn)
                viewBinding.titleText.text = getString(ResourceIds.backupStatusSubtitle)
                viewBinding.contentLayout.setBackgroundResource(DrawableIds.cardBackground)
            }
        }
    }

    override fun confirmClearAll(onConfirmed: () -> Unit) {
        // Each confirmation passes the presenter's onConfirmed callback to the controller
        // unchanged.
        viewHelper.confirmLocalDelete(onConfirmed)
    }

    override fun confirmUnsyncedDelete(unsyncedCount: Int, onConfirmed: () -> Unit) {
        // The unsynced-delete prompt maps onto the controller's confirmSync, with the count passed
        // along.
        viewHelper.confirmSync(unsyncedCount, onConfirmed)
    }

    override fun confirmClearCache(cacheBytes: Long, onConfirmed: () -> Unit) {
        viewHelper.confirmClearCache(cacheBytes, onConfirmed)
    }

    /**
     * Dismissal delegates to the controller's showEmpty.
     */
    override fun dismiss() = viewHelper.showEmpty()
}
