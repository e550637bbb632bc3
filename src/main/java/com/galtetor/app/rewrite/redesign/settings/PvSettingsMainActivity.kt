/*
 * A settings screen Activity that draws backup, break-in, shared-item and labs state pushed by
 * PvSettingsMainPresenter and hands every row tap back to it. createPresenter builds the presenter
 * from a brand check, App.settings streams and managers, and App.appConfig. onCreate inflates the
 * binding, sets up the toolbar, attaches the click listeners and installs a window-insets
 * listener. After that, the presenter calls the MediaSettingsView2 methods such as setStatus and
 * showItemCount to update views. Each of those methods reads viewBinding, so they rely on onCreate
 * having run first.
 */
package com.galtetor.app.rewrite.redesign.settings

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import unnamed.AnchorConfig
import unnamed.AppBrand
import unnamed.AppFlavor
import unnamed.BackupStatus
import unnamed.BreakinStats
import unnamed.ColorRes
import unnamed.DetailScreenBinding
import unnamed.DrawableIds
import unnamed.MediaSettingsView2
import unnamed.NetworkStatus
import unnamed.PluralRes
import unnamed.PvSettingsMainPresenter
import unnamed.ResourceIds
import unnamed.SyncStatus
import unnamed.TooltipManager
import unnamed.getColorCompat
import unnamed.gone
import unnamed.invisible
import unnamed.setMargins
import unnamed.setVisibleOrGone
import unnamed.visible

class PvSettingsMainActivity : PvBasePresenterPrivateActivity<MediaSettingsView2, PvSettingsMainPresenter>(), MediaSettingsView2 {

    /**
     * Assigned in onCreate; any view callback or insets pass that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: DetailScreenBinding
    /**
     * Each tint is resolved from resources on its first read in setStatus and then reused for the
     * life of this activity instance.
     */
    val normalTint by lazy { resolveNormalTint(this) }
    val offTint by lazy { resolveOffTint(this) }
    val warningTint by lazy { resolveWarningTint(this) }

    companion object Launcher {
        fun createIntent(context: Context) = Intent(context, PvSettingsMainActivity::class.java)
    }

    /**
     * The first argument is true only when AppBrand.brand equals AppFlavor.MORPHEUS; the backup
     * state stream goes through toObservable before it is passed in.
     */
    override fun createPresenter(): PvSettingsMainPresenter {
        return PvSettingsMainPresenter(AppBrand.brand == AppFlavor.MORPHEUS, App.settings.backupSyncManager.observeBackupState().toObservable(), App.settings.breakinRepository.observeStats(), App.settings.sharedItemsCounter(),
                App.settings.tooltipManager, App.settings.labsManager, App.appConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before any presenter callback touches
        // the views.
        viewBinding = DetailScreenBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // Making the toolbar the action bar sends its home-up tap to onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(DrawableIds.ic_toolbar_home)

        // Each row's listener calls one presenter method through a private handler.
        // secondaryButton gets its listener once here, while primaryButton's listener is set again
        // on each setStatus call.
        viewBinding.statusLayout.setOnClickListener { onBackupClick(this, it) }
        viewBinding.headerLayout.setOnClickListener { onChangePinClick(this, it) }
        viewBinding.cardLayout.setOnClickListener { onCalculatorClick(this, it) }
        viewBinding.topLayout.setOnClickListener { onDecoyClick(this, it) }
        viewBinding.rowFourLayout.setOnClickListener { onTextClick(this, it) }
        viewBinding.footerLayout.setOnClickListener { onCalculatorSettingsClick(this, it) }
        viewBinding.rowOneLayout.setOnClickListener { onLockStylesClick(this, it) }
        viewBinding.middleLayout.setOnClickListener { onSyncClick(this, it) }
        viewBinding.detailsLayout.setOnClickListener { onHelpClick(this, it) }
        viewBinding.rowFiveLayout.setOnClickListener { onCloudStorageClick(this, it) }
        viewBinding.rowThreeLayout.setOnClickListener { onDisguiseClick(this, it) }
        viewBinding.actionsLayout.setOnClickListener { onLabsClick(this, it) }
        viewBinding.rowTwoLayout.setOnClickListener { onBreakinAlertsClick(this, it) }
        viewBinding.secondaryButton.setOnClickListener { onBackupSecondaryActionClick(this, it) }

        // The listener runs on every insets dispatch to the root, so the padding and margins
        // follow system bar changes.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { v: View, insets: WindowInsetsCompat -> applyWindowInsets(this@PvSettingsMainActivity, v, insets) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home-up acts like back, and returning true marks the item as handled; other items
            // fall through to super.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The branches of the when are checked in order and the first match wins. OFF, SYNCING and
     * PAUSED therefore override over-quota: a PAUSED status that is also over quota shows the
     * paused icon with offTint. The button block further down checks isOverQuota on its own, so
     * that status still shows the over-quota primary action.
     */
    override fun setStatus(status: BackupStatus) {
        val isBackupOverQuota = status.isOverQuota
        val syncStatus = status.syncStatus
        when {
            syncStatus == SyncStatus.OFF -> {
                viewBinding.statusImage.visible()
                viewBinding.loadingBar.gone()
                viewBinding.statusImage.setImageResource(DrawableIds.ic_backup_off)
                viewBinding.statusImage.backgroundTintList = ColorStateList.valueOf(offTint)
                viewBinding.labelFourText.text = getString(ResourceIds.backup_status_off)
            }
            status.syncStatus == SyncStatus.SYNCING -> {
                // invisible rather than gone keeps the icon's space in the layout while the
                // loading bar shows.
                viewBinding.statusImage.invisible()
                viewBinding.loadingBar.visible()
                // pendingCount decides which plural is used: pendingCount 3 gives the active
                // plural with 3, while pendingCount 0 with totalCount 120 gives the total plural
                // with 120.
                if (status.pendingCount > 0) {
                    viewBinding.labelFourText.text = resources.getQuantityString(PluralRes.backup_status_syncing_active, status.pendingCount, status.pendingCount)
                } else {
                    viewBinding.labelFourText.text = resources.getQuantityString(PluralRes.backup_status_syncing_total, status.totalCount, status.totalCount)
                }
            }
            status.syncStatus == SyncStatus.PAUSED -> {
                viewBinding.statusImage.visible()
                viewBinding.loadingBar.gone()
                viewBinding.statusImage.setImageResource(DrawableIds.ic_backup_paused)
                viewBinding.statusImage.backgroundTintList = ColorStateList.valueOf(offTint)
                viewBinding.labelFourText.text = resources.getQuantityString(PluralRes.backup_status_paused, status.pendingCount, status.pendingCount)
            }
            // This branch is reached only when sync status is none of OFF, SYNCING or PAUSED.
            isBackupOverQuota -> {
                viewBinding.statusImage.visible()
                viewBinding.loadingBar.gone()
                viewBinding.statusImage.setImageResource(DrawableIds.ic_backup_over_quota)
                viewBinding.statusImage.backgroundTintList = ColorStateList.valueOf(warningTint)
                viewBinding.labelFourText.text = getString(ResourceIds.backup_status_over_quota)
            }
            else -> {
                viewBinding.statusImage.visible()
                viewBinding.loadingBar.gone()
                viewBinding.statusImage.setImageResource(DrawableIds.ic_backup_on)
                viewBinding.statusImage.backgroundTintList = ColorStateList.valueOf(normalTint)
                // Local warnings switch to the warnings plural, but its quantity is totalCount,
                // not quota.local.
                if (status.quota.local > 0) {
                    viewBinding.labelFourText.text = resources.getQuantityString(PluralRes.backup_status_on_with_warnings, status.totalCount, status.totalCount)
                } else {
                    viewBinding.labelFourText.text = getString(ResourceIds.backup_status_on)
                }
            }
        }

        // The warning title does not depend on sync state; quota.local 2 selects the plural form
        // for 2 and shows that number.
        if (status.quota.local > 0) {
            viewBinding.titleText.visible()
            viewBinding.titleText.text = resources.getQuantityString(PluralRes.backup_warning, status.quota.local, status.quota.local)
        } else {
            viewBinding.titleText.gone()
        }

        // A subtitle shows only for PAUSED combined with one of these three network statuses;
        // PAUSED with any other network status, and every non-PAUSED status, hides it.
        if (status.syncStatus == SyncStatus.PAUSED && status.networkStatus == NetworkStatus.PLANE_MODE) {
            viewBinding.subtitleText.visible()
            viewBinding.subtitleText.text = getString(ResourceIds.backup_info_plane_mode)
        } else if (status.syncStatus == SyncStatus.PAUSED && status.networkStatus == NetworkStatus.WIFI_ONLY) {
            viewBinding.subtitleText.visible()
            viewBinding.subtitleText.text = getString(ResourceIds.backup_info_wifi_only)
        } else if (status.syncStatus == SyncStatus.PAUSED && status.networkStatus == NetworkStatus.NO_CONNECTION) {
            viewBinding.subtitleText.visible()
            viewBinding.subtitleText.text = getString(ResourceIds.backup_info_no_connection)
        } else {
            viewBinding.subtitleText.gone()
        }

        // OFF is checked before over-quota, so an OFF status that is also over quota gets the
        // turn-on action. Because the listener is replaced on each call, the primary button runs
        // the handler for the latest status. Both shown cases also show secondaryButton, whose
        // handler was set in onCreate.
        if (status.syncStatus == SyncStatus.OFF) {
            viewBinding.secondaryButton.visible()
            viewBinding.primaryButton.visible()
            viewBinding.primaryButton.text = getString(ResourceIds.backup_action_off)
            viewBinding.primaryButton.setOnClickListener { onBackupPrimaryClick(this, it) }
        } else if (isBackupOverQuota) {
            viewBinding.secondaryButton.visible()
            viewBinding.primaryButton.visible()
            viewBinding.primaryButton.text = getString(ResourceIds.backup_action_over_quota)
            viewBinding.primaryButton.setOnClickListener { onBackupOverQuotaPrimaryClick(this, it) }
        } else {
            viewBinding.secondaryButton.gone()
            viewBinding.primaryButton.gone()
        }
    }

    /**
     * The count replaces the label text, and isSelected mirrors hasNewItems so the label's
     * selected state tracks new items.
     */
    override fun showItemCount(count: Int, hasNewItems: Boolean) {
        viewBinding.labelSevenText.text = count.toString()
        viewBinding.labelSevenText.isSelected = hasNewItems
    }

    /**
     * Exactly one of the two rows is visible: rowThreeLayout, which opens disguise, when
     * isMorpheus is true, and footerLayout, which opens calculator settings, otherwise.
     */
    override fun setMorpheusMode(isMorpheus: Boolean) {
        viewBinding.rowThreeLayout.setVisibleOrGone(isMorpheus)
        viewBinding.footerLayout.setVisibleOrGone(!isMorpheus)
    }

    /**
     * Two tooltips are scheduled under the keys "calculator" and "lock_styles". Both are anchored
     * on a row label with the toolbar, scaled to 0.75 and not clickable.
     */
    override fun setTooltipManager(tooltipManager: TooltipManager) {
        val calculatorLabel = viewBinding.labelTwoText
        tooltipManager.scheduleTooltip("calculator", AnchorConfig(calculatorLabel, viewBinding.toolbar, 1, scale = 0.75f, isClickable = false, from = "main settings"))
        val lockStylesLabel = viewBinding.labelThreeText
        tooltipManager.scheduleTooltip("lock_styles", AnchorConfig(lockStylesLabel, viewBinding.toolbar, 1, scale = 0.75f, isClickable = false, from = "main settings"))
    }

    /**
     * Same pattern as showItemCount: totalCount is the label text and hasUnread drives its
     * selected state.
     */
    override fun showBreakinStats(breakinStats: BreakinStats) {
        viewBinding.labelOneText.text = breakinStats.totalCount.toString()
        viewBinding.labelOneText.isSelected = breakinStats.hasUnread
    }

    override fun setLabsVisible(isVisible: Boolean) {
        viewBinding.actionsLayout.setVisibleOrGone(isVisible)
    }

    /**
     * Each handler below calls the matching presenter method through the activity argument; every
     * listener that uses them passes this as that argument.
     */
    private fun onBackupClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onBackupClicked()
    }

    private fun onChangePinClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onChangePinClicked()
    }

    private fun onCalculatorClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onCalculatorClicked()
    }

    private fun onDecoyClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onDecoyClicked()
    }

    private fun onTextClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onTextClicked()
    }

    private fun onCalculatorSettingsClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onCalculatorSettingsClicked()
    }

    private fun onLockStylesClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onLockStylesClicked()
    }

    private fun onSyncClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onSyncClicked()
    }

    private fun onHelpClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onHelpClicked()
    }

    private fun onCloudStorageClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onCloudStorageClicked()
    }

    private fun onDisguiseClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onDisguiseClicked()
    }

    private fun onLabsClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onLabsClicked()
    }

    private fun onBreakinAlertsClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onBreakinAlertsClicked()
    }

    private fun onBackupSecondaryActionClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onBackupSecondaryActionClicked()
    }

    /**
     * Set as the primary button's listener only when setStatus sees SyncStatus.OFF.
     */
    private fun onBackupPrimaryClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onBackupPrimaryClicked()
    }

    /**
     * Set as the primary button's listener only when the status is over quota and sync is not OFF.
     */
    private fun onBackupOverQuotaPrimaryClick(activity: PvSettingsMainActivity, view: View) {
        activity.presenter.onBackupOverQuotaPrimaryClicked()
    }

    /**
     * Color lookups for the lazy tint fields; they need a live activity, so they run only on first
     * read.
     */
    private fun resolveNormalTint(a: PvSettingsMainActivity) = a.getColorCompat(ColorRes.backup_tint_normal)

    private fun resolveOffTint(a: PvSettingsMainActivity) = a.getColorCompat(ColorRes.backup_tint_off)

    private fun resolveWarningTint(a: PvSettingsMainActivity) = a.getColorCompat(ColorRes.backup_tint_warning)

    /**
     * The system-bar insets are split across three views: left and right become root margins, top
     * becomes app bar padding and bottom becomes scroll view padding.
     */
    private fun applyWindowInsets(activity: PvSettingsMainActivity, v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Only the horizontal margins are set; top and bottom keep their defaults
        activity.viewBinding.root.setMargins(left = insets.left, right = insets.right)
        // Only the top padding changes and the app bar's other paddings are kept; setPadding
        // replaces rather than adds, so repeated dispatches do not stack.
        activity.viewBinding.appBarLayout.setPadding(activity.viewBinding.appBarLayout.paddingLeft, insets.top,
                activity.viewBinding.appBarLayout.paddingRight, activity.viewBinding.appBarLayout.paddingBottom)
        // The bottom inset becomes the scroll view's bottom padding. For example, insets with top
        // 63 and bottom 48 give the app bar a top padding of 63 and the scroll view a bottom
        // padding of 48.
        activity.viewBinding.scrollView.setPadding(activity.viewBinding.scrollView.paddingLeft, activity.viewBinding.scrollView.paddingTop,
                activity.viewBinding.scrollView.paddingRight, insets.bottom)
        // Returning CONSUMED stops the insets from reaching child views, so nothing below applies
        // them a second time.
        return WindowInsetsCompat.CONSUMED
    }
}
