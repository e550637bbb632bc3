/*
 * Drives the settings home screen. On attach it logs a settings view event and gives the view its
 * mode flag and tooltip manager. It then subscribes to four streams (backup status, break-in
 * stats, shared item count with a new-items flag, and labs enablement) and passes each emission on
 * to the view. Each click handler navigates through enabler to one settings screen; two of them
 * first mark a tooltip dismissed.
 */
package unnamed

import io.reactivex.Observable

/**
 * The redesign settings home: shows backup status, break-in and shared-item counts, the labs row,
 * the disguise row of this brand and the new-feature tooltips, and opens each settings screen.
 */
class PvSettingsMainPresenter(
    private val isMorpheus: Boolean,
    private val backupStatus: Observable<BackupStatus>,
    private val breakinStats: Observable<BreakinStats>,
    private val sharedItemsCount: Observable<Pair<Int, Boolean>>,
    private val tooltipManager: TooltipManager,
    private val labsManager: LabsManager,
    private val analytics: AnalyticsDispatcher,
) : BasePresenter<MediaSettingsView2>() {

    override fun attachView(view: MediaSettingsView2) {
        super.attachView(view)
        analytics.trackEventSimple(AnalyticsEvents.viewSettings)
        view.setMorpheusMode(isMorpheus)
        view.setTooltipManager(tooltipManager)
        // Each emission goes to the presenter's current view, not the view passed in, so nothing
        // is shown while that view is null.
        backupStatus.subscribeObservableNextTracked(disposables) { this.view?.setStatus(it) }
        breakinStats.subscribeObservableNextTracked(disposables) { this.view?.showBreakinStats(it) }
        // The pair is read as the count first, then whether there are new items.
        sharedItemsCount.subscribeObservableNextTracked(disposables) { (count, hasNew) -> this.view?.showItemCount(count, hasNew) }
        labsManager.enabledChanges.subscribeObservableNextTracked(disposables) { this.view?.setLabsVisible(it) }
    }

    /**
     * Backup and cloud storage open the same screen with the same source. The backup handlers
     * below differ only in the source string they pass.
     */
    fun onBackupClicked() = enabler.navigateTo(BackupAndSyncScreen("settings"))

    fun onCloudStorageClicked() = enabler.navigateTo(BackupAndSyncScreen("settings"))

    fun onBackupPrimaryClicked() = enabler.navigateTo(BackupAndSyncScreen("settings backup off"))

    fun onBackupSecondaryActionClicked() = enabler.navigateTo(BackupAndSyncScreen("settings backup"))

    fun onBackupOverQuotaPrimaryClicked() = enabler.navigateTo(BackupAndSyncScreen("settings over quota"))

    fun onChangePinClicked() = enabler.navigateTo(ScreenLockSettings)

    fun onCalculatorClicked() = enabler.navigateTo(AlbumPasswordsSettings)

    /**
     * The tooltip is marked dismissed on the click itself, before navigating.
     */
    fun onCalculatorSettingsClicked() {
        tooltipManager.markDismissed("calculator", "settings")
        enabler.navigateTo(CalculatorSettings("settings"))
    }

    fun onDecoyClicked() = enabler.navigateTo(DecoyVaultSettings)

    fun onTextClicked() = enabler.navigateTo(PvScreenThemeSettings)

    fun onLockStylesClicked() {
        tooltipManager.markDismissed("lock_styles", "settings")
        enabler.navigateTo(LockStyleSettingsScreen("settings"))
    }

    fun onSyncClicked() = enabler.navigateTo(SettingsAccountScreen)

    fun onHelpClicked() = enabler.navigateTo(ArticleScreenHelp())

    fun onDisguiseClicked() = enabler.navigateTo(AppDisguiseScreen)

    /**
     * The labs row opens the welcome screen until labs onboarding is completed.
     */
    fun onLabsClicked() = enabler.navigateTo(if (labsManager.isOnboardingCompleted()) PvScreenLabel else LabsWelcomeScreen)

    fun onBreakinAlertsClicked() = enabler.navigateTo(BreakInAlertsScreen("settings"))
}
