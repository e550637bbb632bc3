/*
 * Runs a three-page downgrade flow (quota, storage, sync) whose screen state is driven by a
 * SpaceSaverDownloadPresenter calling back through the SyncStatusView methods that this activity
 * implements. The presenter is built from App-wide objects plus a stats provider that receives the
 * source passed in the launch intent. Many callbacks rewrite the one action button's text, color
 * and click target, so what the button does next depends on which of them ran last. Pages are
 * swapped either at once through showPage or by a horizontal slide in showEmptyState and onLoaded.
 * The close button and system back both go to presenter.onDownloadStopped, and showResult ends the
 * activity.
 */
package com.galtetor.app.rewrite.redesign.paywall.downgrade

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import com.galtetor.core.utilities.FileUtils
import java.text.NumberFormat
import java.util.Locale
import unnamed.ActivityDowngradeBinding
import unnamed.CalculatingStatus
import unnamed.DeviceItemBinding
import unnamed.DowngradeStatus
import unnamed.StatusFinished
import unnamed.R
import unnamed.SpaceSaverDownloadPresenter
import unnamed.SpaceSaverStatsProvider
import unnamed.StatusDownloading
import unnamed.StatusInsufficientStorage
import unnamed.SyncStatusView
import unnamed.WiFiPausedStatus
import unnamed.gone
import unnamed.invisible
import unnamed.setMargins
import unnamed.visible
import unnamed.visibleIf

class PvDowngradeActivity : PvBasePresenterPrivateActivity<SyncStatusView, SpaceSaverDownloadPresenter>(),
    SyncStatusView {

    companion object {
        private const val KEY_SOURCE = "KEY_SOURCE"

        /**
         * Callers should launch through this builder, because reading `source` throws when the
         * KEY_SOURCE extra is absent.
         */
        fun createIntent(context: Context, source: String): Intent =
            Intent(context, PvDowngradeActivity::class.java).apply {
                putExtra(KEY_SOURCE, source)
            }
    }

    /**
     * Read lazily from the intent; it is first needed in createPresenter for the stats provider,
     * and it throws IllegalStateException if the extra was never set.
     */
    private val source: String by lazy {
        intent.getStringExtra(KEY_SOURCE) ?: throw IllegalStateException("Downgrade source not set")
    }

    /**
     * with(App) lets settings, accountStore and appConfig resolve as App members; the same
     * spaceSaverManager instance goes both to the presenter and to the stats provider.
     */
    override fun createPresenter(): SpaceSaverDownloadPresenter {
        return with(App) {
            SpaceSaverDownloadPresenter(
                spaceSaver = settings.spaceSaverManager,
                quotaWatcher = settings.quotaReconciler,
                accountManifestRepository = accountStore.accountManifestRepository(),
                downgradeAnalytics = SpaceSaverStatsProvider(
                    source,
                    appConfig,
                    settings.spaceSaverManager,
                    settings.albumRepository
                ),
                mediaSyncManager = settings.mediaDownloadManager,
                networkMonitor = accountStore.backupNetworkMonitor(),
                adsManager = accountStore.adsManager()
            )
        }
    }

    /**
     * Assigned in onCreate right after super.onCreate; any view callback that runs before that
     * assignment would throw UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: ActivityDowngradeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityDowngradeBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // Only the quota page keeps its layout visibility at start; the storage and sync pages are
        // hidden until a page switch or slide shows them.
        viewBinding.storagePage.root.gone()
        viewBinding.syncPage.root.gone()

        viewBinding.closeButton.setOnClickListener {
            presenter.onDownloadStopped()
        }

        // Because this callback is created enabled, system back no longer finishes the activity
        // directly; the presenter decides what happens, the same as for the close button.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                presenter.onDownloadStopped()
            }
        })

        // Side insets are applied as margins, top and bottom insets as padding
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, windowInsets ->
            val systemBarsInsets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        or WindowInsetsCompat.Type.displayCutout()
            )

            viewBinding.root.setMargins(
                left = systemBarsInsets.left,
                right = systemBarsInsets.right
            )

            viewBinding.root.updatePadding(
                top = systemBarsInsets.top,
                bottom = systemBarsInsets.bottom
            )

            // Returning CONSUMED keeps the insets from reaching child views, so nested layouts do
            // not pad for the system bars a second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * On failure the activity finishes without calling setResult, so the caller gets whatever
     * result was set before, RESULT_CANCELED by default.
     */
    override fun showResult(isSuccess: Boolean) {
        if (isSuccess) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    /**
     * True swaps the action button for the progress indicator and false swaps them back; invisible
     * rather than gone keeps the button's space, so the layout does not jump.
     */
    override fun setVisible(isVisible: Boolean) {
        if (isVisible) {
            viewBinding.downgradeActionButton.invisible()
            viewBinding.downgradeActionProgress.visible()
        } else {
            viewBinding.downgradeActionButton.visible()
            viewBinding.downgradeActionProgress.invisible()
        }
    }

    override fun setToggleEnabled(isEnabled: Boolean) {
        viewBinding.downgradeActionButton.isEnabled = isEnabled
    }

    /**
     * For example current 2 and total 5 fill the step label from the format string with 2 and 5.
     */
    override fun updateProgress(current: Int, total: Int) {
        viewBinding.stepLabel.text = getString(R.string.space_saver_at_issue_x_of_x, current, total)
    }

    /**
     * All three pages are hidden first, so at most one is visible afterwards; values other than 1,
     * 2 or 3 leave every page hidden.
     */
    override fun showPage(page: Int) {
        viewBinding.quotaPage.root.gone()
        viewBinding.storagePage.root.gone()
        viewBinding.syncPage.root.gone()

        when (page) {
            1 -> {
                viewBinding.quotaPage.root.visible()
            }

            2 -> {
                viewBinding.storagePage.root.visible()
            }

            3 -> {
                viewBinding.syncPage.root.visible()
            }
        }
    }

    /**
     * Rebinds the button to the continue action, which calls presenter.showFinishedState, then
     * slides the quota page out to the left while the storage page comes in from the right.
     */
    override fun showEmptyState() {
        viewBinding.downgradeActionButton.text = getString(R.string.downgrade_continue_action)
        viewBinding.downgradeActionButton.setTextColor(getColor(R.color.downgrade_button_text))
        viewBinding.downgradeActionButton.setOnClickListener {
            presenter.showFinishedState()
        }

        val storagePage = viewBinding.storagePage.root
        // The button is rebound even on this early return, but a storage page that is already
        // showing is not animated again.
        if (storagePage.isVisible) return

        // With a container 1080 px wide, the storage page starts at translationX 1080 and animates
        // to 0 while the quota page moves to -1080; if the container has no width yet, both stay
        // at 0 and no slide is seen.
        storagePage.translationX = viewBinding.pageContainer.width.toFloat()
        storagePage.visible()

        viewBinding.quotaPage.root.animate()
            .translationX(-viewBinding.pageContainer.width.toFloat())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}

                // Hiding the quota page only when its slide ends keeps it drawn during the
                // transition.
                override fun onAnimationEnd(animation: Animator) {
                    viewBinding.quotaPage.root.gone()
                }
            })
            .start()

        storagePage.animate()
            .translationX(0f)
            .start()
    }

    /**
     * Same slide as showEmptyState, one step on: storage page out and sync page in, with the
     * button set to the downgrade action that calls presenter.startDownloadCheck.
     */
    override fun onLoaded() {
        viewBinding.downgradeActionButton.text = getString(R.string.downgrade_app_action)
        viewBinding.downgradeActionButton.setTextColor(getColor(R.color.downgrade_button_confirm_text))
        viewBinding.downgradeActionButton.setOnClickListener {
            presenter.startDownloadCheck()
        }

        val job = viewBinding.syncPage.root
        if (job.isVisible) return

        job.translationX = viewBinding.pageContainer.width.toFloat()
        job.visible()

        viewBinding.storagePage.root.animate()
            .translationX(-viewBinding.pageContainer.width.toFloat())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    viewBinding.storagePage.root.gone()
                }
            })
            .start()

        job.animate()
            .translationX(0f)
            .start()
    }

    /**
     * Each status subtype sets the sync page's title, subtitle and warning; a status matching none
     * of the branches leaves the page as it was.
     */
    override fun setSyncStatus(status: DowngradeStatus) {
        // Calculating shows the indeterminate indicator in place of the progress bar, because no
        // item totals exist yet.
        if (status is CalculatingStatus) {
            viewBinding.syncPage.title.text = getString(R.string.downloading_files)
            viewBinding.syncPage.subtitle.visible()
            viewBinding.syncPage.warning.gone()
            viewBinding.syncPage.progress.invisible()
            viewBinding.syncPage.progressCalculating.visible()
            viewBinding.syncPage.progressStatus.text = getString(R.string.syncing_preparing_download)
        } else if (status is StatusDownloading) {
            viewBinding.syncPage.title.text = getString(R.string.downloading_files)
            viewBinding.syncPage.subtitle.visible()
            viewBinding.syncPage.warning.gone()
            viewBinding.syncPage.progress.visible()
            viewBinding.syncPage.progressCalculating.invisible()
            // For itemsTotal 10 and itemsFinished 4 the bar is at 4 of 10 and the status text gets
            // 6 remaining out of 10.
            viewBinding.syncPage.progress.max = status.itemsTotal
            viewBinding.syncPage.progress.progress = status.itemsFinished
            viewBinding.syncPage.progressSize.text =
                getString(R.string.sync_progress, FileUtils.formatBytes(status.bytesFinished))

            viewBinding.syncPage.progressStatus.text = getString(
                R.string.syncing_x_remaining,
                status.itemsTotal - status.itemsFinished,
                status.itemsTotal
            )
        } else if (status is StatusInsufficientStorage) {
            // Both paused states only swap the title and warning texts; the progress views keep
            // whatever the last downloading or calculating status left.
            viewBinding.syncPage.title.text = getString(R.string.update_paused)
            viewBinding.syncPage.subtitle.gone()
            viewBinding.syncPage.warning.visible()
            viewBinding.syncPage.warningTitle.text = getString(R.string.close_apps_error)
            viewBinding.syncPage.warningMessage.text = getString(R.string.not_enough_storage_message)
        } else if (status is WiFiPausedStatus) {
            viewBinding.syncPage.title.text = getString(R.string.update_paused)
            viewBinding.syncPage.subtitle.gone()
            viewBinding.syncPage.warning.visible()
            viewBinding.syncPage.warningTitle.text = getString(R.string.enable_wifi_error)
            viewBinding.syncPage.warningMessage.text = getString(R.string.enable_wifi_error_message)
        } else if (status is StatusFinished) {
            // The finished state fills the bar and text just like downloading; only the title
            // changes to the complete string.
            viewBinding.syncPage.title.text = getString(R.string.downloading_files_complete)
            viewBinding.syncPage.subtitle.visible()
            viewBinding.syncPage.warning.gone()
            viewBinding.syncPage.progress.visible()
            viewBinding.syncPage.progressCalculating.invisible()
            viewBinding.syncPage.progress.max = status.itemsTotal
            viewBinding.syncPage.progress.progress = status.itemsFinished
            viewBinding.syncPage.progressSize.text =
                getString(R.string.sync_progress, FileUtils.formatBytes(status.bytesFinished))

            viewBinding.syncPage.progressStatus.text = getString(
                R.string.syncing_x_remaining,
                status.itemsTotal - status.itemsFinished,
                status.itemsTotal
            )
        }
    }

    /**
     * The only work here is asking the paywall activity tracker to finish all its activities.
     */
    override fun hideBanner() {
        App.settings.paywallActivityTracker.finishAll()
    }

    override fun showStorageRequirement(bytesRequired: Long, isEnoughStorageSpace: Boolean) {
        viewBinding.storagePage.requiredStorage.text = FileUtils.formatBytes(bytesRequired)
        // The warning appears only when space is short, but its message is refreshed on every
        // call, so it is correct whenever it later becomes visible.
        viewBinding.storagePage.warning.visibleIf(!isEnoughStorageSpace)
        viewBinding.storagePage.warningMessage.text =
            getString(R.string.downgrade_max_storage_limit_warning, FileUtils.formatBytes(bytesRequired))
    }

    /**
     * Existing rows are removed first, so repeated calls rebuild the list instead of appending
     * duplicates; an empty set hides both the container and its label.
     */
    override fun showDevices(devices: MutableSet<String>) {
        viewBinding.quotaPage.devicesContainer.removeAllViews()
        viewBinding.quotaPage.devicesContainer.visibleIf(devices.isNotEmpty())
        viewBinding.quotaPage.devicesLabel.visibleIf(devices.isNotEmpty())

        for (deviceName in devices) {
            // Inflating with the container as parent but attachToParent false gives the row
            // matching layout params, and addView attaches it.
            val deviceBinding = DeviceItemBinding.inflate(layoutInflater, viewBinding.quotaPage.devicesContainer, false)
            deviceBinding.deviceName.text = deviceName
            viewBinding.quotaPage.devicesContainer.addView(deviceBinding.root)
        }
    }

    /**
     * Sets the button to get more space, which calls presenter.showPausedState, and hides the
     * change texts that showUsedQuota shows.
     */
    override fun showQuotaLimit(premiumQuota: Int, basicQuota: Int) {
        viewBinding.downgradeActionButton.text = getString(R.string.get_more_space)
        viewBinding.downgradeActionButton.setTextColor(getColor(R.color.downgrade_button_text))
        viewBinding.downgradeActionButton.setOnClickListener {
            presenter.showPausedState()
        }

        viewBinding.quotaPage.changeLabel.gone()
        viewBinding.quotaPage.changeDescription.gone()

        // Locale.US grouping is fixed no matter the device locale, so 25000 becomes "25,000"
        // everywhere.
        viewBinding.quotaPage.premiumQuota.text = NumberFormat.getNumberInstance(Locale.US).format(premiumQuota)
        // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the text's existing paint flags and strikes out
        // the premium quota.
        viewBinding.quotaPage.premiumQuota.paintFlags =
            viewBinding.quotaPage.premiumQuota.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        val basicQuotaFormatted = NumberFormat.getNumberInstance(Locale.US).format(basicQuota)
        viewBinding.quotaPage.basicQuota.text = basicQuotaFormatted
        viewBinding.quotaPage.quotaDescription.text = getString(R.string.downgrade_free_plan_quota, basicQuotaFormatted)

        // The sync page's keep text is filled now, so it is ready before onLoaded slides that page
        // in.
        viewBinding.syncPage.keepDescription.text = getString(R.string.bottom_nav_keep, basicQuotaFormatted)
    }

    /**
     * Shows the same quota numbers as showQuotaLimit, but shows the change texts and sets the
     * button to the downgrade action that calls presenter.startDownloadCheck.
     */
    override fun showUsedQuota(premiumQuota: Int, basicQuota: Int) {
        viewBinding.downgradeActionButton.text = getString(R.string.downgrade_app_action)
        viewBinding.downgradeActionButton.setTextColor(getColor(R.color.downgrade_button_confirm_text))
        viewBinding.downgradeActionButton.setOnClickListener {
            presenter.startDownloadCheck()
        }

        viewBinding.quotaPage.changeLabel.visible()
        viewBinding.quotaPage.changeDescription.visible()

        viewBinding.quotaPage.premiumQuota.text = NumberFormat.getNumberInstance(Locale.US).format(premiumQuota)
        viewBinding.quotaPage.premiumQuota.paintFlags =
            viewBinding.quotaPage.premiumQuota.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        val basicQuotaFormatted = NumberFormat.getNumberInstance(Locale.US).format(basicQuota)
        viewBinding.quotaPage.basicQuota.text = basicQuotaFormatted
        viewBinding.quotaPage.quotaDescription.text = getString(R.string.downgrade_free_plan_quota, basicQuotaFormatted)

        // The change description and the sync page's keep text use the same formatted basic quota
        // string.
        viewBinding.quotaPage.changeDescription.text = getString(R.string.bottom_nav_keep, basicQuotaFormatted)
        viewBinding.syncPage.keepDescription.text = getString(R.string.bottom_nav_keep, basicQuotaFormatted)
    }
}
