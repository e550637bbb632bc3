/*
 * Drives the break-in alerts screen: it streams attempts from the repository, filters them for
 * display and handles the alert toggle and camera permission. Deleting is deferred. Selected
 * attempts are held in pendingSelection and hidden at once, then removed from the repository only
 * when cancelPendingDelete runs, or dropped by undoDelete. Starting a new selection, calling
 * cancelPendingDelete directly, or detaching all commit whatever is pending. Detail screens open
 * with request code 1007, and a 1009 result carrying an attempt id sends that attempt into the
 * same pending-delete path.
 */
package unnamed

import android.Manifest.permission.CAMERA
import com.galtetor.app.App

class BreakinAlertsPresenter(
    private var navigationFrom: String?,
    private val accountManifests: AccountManifestLoader,
    private val breakinAlertSettings: BreakInAlertPreferences,
    private val breakinRepository: BreakinRepository,
    private val permissions: PermissionRequestManager
) : BasePresenter2<BreakinAlertsView>() {
    private var attempts: List<BreakinAttempt> = emptyList()
    /**
     * Computed on first use by checkAlertsEnabled, which blocks on the manifest, and kept for the
     * presenter's lifetime.
     */
    private val alertsEnabled by lazy { checkAlertsEnabled() }
    /**
     * A non-null attempts array means only those attempts get deleted; a null array means every
     * break-in gets deleted.
     */
    private var pendingSelection: BreakinAttemptList? = null

    override fun attachView(view: BreakinAlertsView) {
        super.attachView(view)
        // An enabled setting without camera permission is switched off before the view reads it,
        // so the buttons match what can actually run.
        if (breakinAlertSettings.isBreakInAlertEnabled && cameraPermissionStatus() != PermissionResult.GRANTED) {
            breakinAlertSettings.isBreakInAlertEnabled = false
        }
        view.setPremiumVisible(isPremium())
        view.setButtonsEnabled(breakinAlertSettings.isBreakInAlertEnabled)

        // A fresh BatchState on each attach makes the analytics event fire on the first emission
        // after every attach.
        val batchState = BatchState()
        subscribeObservableNextTracked(breakinRepository.observeAttempts(), disposables) {
            onAttemptsLoaded(batchState, it)
        }

        // A selection still pending from an earlier attach gets its deleted-items notice again on
        // the new view.
        pendingSelection?.let {
            view.onItemsDeleted(it.amount)
        }
    }

    override fun detachView() {
        super.detachView()
        // Commits the pending delete before marking all attempts read.
        cancelPendingDelete()
        breakinRepository.markAllReadCompletable().subscribeCompletableOnMain()
    }

    fun showPremiumUpsell() {
        requirePremium(Feature.BREAKIN_ALERTS)
    }

    fun selectAttempts(vararg breakinAttempts: BreakinAttempt) {
        // Commits any earlier pending selection before replacing it, so only one deletion can be
        // undone.
        cancelPendingDelete()

        pendingSelection = BreakinAttemptList(arrayOf(*breakinAttempts), breakinAttempts.size)
        refreshView()
        view?.onItemsDeleted(breakinAttempts.size)
    }

    private fun onAttemptsLoaded(batchState: BatchState, newAttempts: List<BreakinAttempt>) {
        attempts = newAttempts
        refreshView()
        if (!batchState.isActive) {
            batchState.isActive = true
            App.appConfig.track(AnalyticsEvents.viewBreakinAlerts,
                mapOf(
                    "from" to navigationFrom,
                    "count" to newAttempts.size))
            // Cleared after the first report, so later attaches report a null source.
            navigationFrom = null

        }
    }

    fun isPremium(): Boolean {
        return alertsEnabled
    }

    private fun getVisibleAttempts(): List<BreakinAttempt> {
        // With alerts off and isPremium true, the list is empty whatever the repository holds.
        if (!breakinAlertSettings.isBreakInAlertEnabled && isPremium()) {
            return emptyList()
        }

        // Hides attempts awaiting deletion: with 5 loaded and 2 pending, 3 are shown.
        return attempts.filter { pendingSelection?.containsAttempt(it) != true }
    }

    private fun checkAlertsEnabled(): Boolean {
        val manifest = accountManifests.manifestV2Single().blockingGet()
        return AppBrand.current.canBuyPremium() && manifest.hasFeature(Feature.BREAKIN_ALERTS)
    }

    fun cameraPermissionStatus(): PermissionResult {
        return permissions.checkPermissionStatus(CAMERA)
    }

    fun refreshView() {
        view?.showBreakinAttempts(getVisibleAttempts())
        view?.showQuantity(getVisibleAttempts().size)
        view?.setLoadingVisible(getVisibleAttempts().isEmpty() || !isPremium())
        view?.setDeleteEnabled(!isPremium() && getVisibleAttempts().isNotEmpty())
    }

    fun setAlertsEnabled(enabled: Boolean) {
        // DENIED asks for the permission and, once it is granted, re-enters through
        // onCameraPermissionResult with enabled true.
        when (cameraPermissionStatus()) {
            PermissionResult.GRANTED -> {
                breakinAlertSettings.isBreakInAlertEnabled = enabled
                refreshView()
            }
            PermissionResult.DENIED -> {
                view?.setButtonsEnabled(false)
                permissions.requestPermission(CAMERA, this::onCameraPermissionResult)
            }
            PermissionResult.DENIED_DONT_ASK_AGAIN -> {
                view?.setButtonsEnabled(false)
                view?.showLoading()
            }
        }
    }

    fun onAttemptClicked(breakinAttempt: BreakinAttempt) {
        // Only attempts with a photo open the detail screen, and its 1007 request code must match
        // the one checked in onActivityResult.
        if (breakinAttempt.photoFileUri != null) {
            enabler.navigateForResult(BreakinAlertDetailScreen(breakinAttempt), 1007)
        } else {
            view?.showEmptyState()
        }
    }

    fun refreshPermissions() {
        permissions.openAppSettings()
    }

    private fun onCameraPermissionResult(permission: String, permissionResult: PermissionResult) {
        when (permissionResult) {
            PermissionResult.GRANTED -> {
                view?.setButtonsEnabled(true)
                setAlertsEnabled(true)
            }
            PermissionResult.DENIED, PermissionResult.DENIED_DONT_ASK_AGAIN -> {
                // NO-OP
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Map<String, Any?>?): Boolean {
        // Returns true whenever the request code is 1007, even when no attempt was selected.
        return if (requestCode == 1007) {
            val attemptId = data?.get("BREAKIN_ATTEMPT_ID") as? String
            if (resultCode == 1009 && attemptId != null) {
                val attempt = breakinRepository.getAttempt(attemptId).blockingGet()
                attempt?.let { selectAttempts(it) }
            }
            true
        } else {
            false
        }
    }

    private fun onSelectionCountChanged(count: Int) {
        cancelPendingDelete()
        // A null attempts array makes cancelPendingDelete delete all break-ins rather than a list.
        pendingSelection = BreakinAttemptList(null, count)
        refreshView()
        view?.onItemsDeleted(count)
    }

    fun cancelPendingDelete() {
        val toDelete = pendingSelection ?: return

        // Cleared before the delete is started, so a second call does nothing.
        pendingSelection = null
        if (toDelete.breakinAttempts != null) {
            breakinRepository.deleteAttemptsAsync(*toDelete.breakinAttempts).subscribeCompletableOnMain()
        } else {
            breakinRepository.deleteAllBreakinsAsync().subscribeCompletableOnMain()
        }
    }

    fun undoDelete() {
        val toRestore = pendingSelection ?: return

        // Nothing is deleted, and clearing the selection lets refreshView show the restored
        // attempts again.
        pendingSelection = null
        refreshView()
        toRestore.breakinAttempts?.let {
            view?.showItems(it)
        }
    }

    fun observeSelectionCount() {
        // The count fetched here becomes an all-items pending selection through
        // onSelectionCountChanged.
        breakinRepository.countAll().subscribeSingle {
            onSelectionCountChanged(it.toInt())
        }
    }

    fun trackScreen() {
        PremiumFeatureGate.requireFeatureFromSource(disposables, "BREAKIN_ALERTS", enabler)
    }
}
