/*
 * Drives a storage-permission screen. On attach it logs a view event and refreshes remote config
 * if none is loaded. If storage access is already granted it proceeds at once; otherwise it shows
 * progress or content depending on earlier denials. requestPermissions asks for every permission
 * in every group and calls onPermissionGranted on the first grant. That method runs once per
 * presenter: it shows loading, waits for storage-backed app init to complete, then starts the
 * front-door router. The router's welcome redirect dismisses the view and navigates to onboarding.
 */
package unnamed

import com.galtetor.app.frontdoor.FrontDoorRouter

class StoragePermissionPresenter(
        private val frontDoorInit: FrontDoorRouter,
        private val storagePermissionState: StoragePermissionState,
        private val switchboard: SwitchboardConfigManager,
        private val analytics: AnalyticsDispatcher,
        private val appInit: RewriteManager,
        private val permissions: PermissionRequestManager
) : BasePresenter2<ProgressView>() {

    private val permissionGroups = StoragePermissionState.permissionGroups()
    /**
     * Guards onPermissionGranted so attachView and the request callback cannot start storage init
     * twice.
     */
    private var permissionHandled = false

    override fun attachView(view: ProgressView) {
        super.attachView(view)
        analytics.dispatchEvent(AnalyticsEvents.diskPermissionRationaleView, storagePermissionState.eventProperties())

        if (switchboard.loadConfig() == null) {
            switchboard.refreshIfStale()
        }

        if (storagePermissionState.isGranted()) {
            onPermissionGranted()
        } else {
            // True when every permission group was denied for good
            val previousDenial = permissionGroups.map {
                permissions.checkPermissionStatus(*it)
            }.takeIf { it.isNotEmpty() }?.all {
                it == PermissionResult.DENIED_DONT_ASK_AGAIN
            } ?: true

            // With no permission groups, takeIf gives null and the elvis yields true, so progress
            // shows; e.g. one group DENIED_DONT_ASK_AGAIN and another DENIED gives false and shows
            // content.
            if (previousDenial) {
                view.showProgress()
            } else {
                view.showContent()
            }
        }
    }

    fun requestPermissions() {
        // A local class holds the flag because the callback lambda must change state that outlives
        // a single invocation of onResults.
        class BatchState {
            var granted = false
        }

        val batchState = BatchState()
        analytics.trackEventSimple(AnalyticsEvents.diskPermissionView)
        permissions.requestPermissions(permissionGroups.flatMap { it.toList() }, onResults = { results: List<Pair<String, PermissionResult>> ->
            when {
                // Once a grant has been seen, later callbacks return true at once without
                // dispatching any event.
                batchState.granted -> true
                results.isEmpty() -> false
                else -> results.any {
                    if (it.second == PermissionResult.GRANTED) {
                        batchState.granted = true
                        analytics.dispatchEvent(AnalyticsEvents.diskPermissionAccept, storagePermissionState.eventProperties())
                        whenViewAttached {
                            onPermissionGranted()
                        }
                        true
                    } else {
                        false
                    }
                }
            }.also {
                // The decline event fires when no entry was granted or when results are empty.
                if (!it) {
                    analytics.dispatchEvent(AnalyticsEvents.diskPermissionDecline, storagePermissionState.eventProperties())
                }
            }
        })
    }

    private fun checkFrontDoor() {
        // Returning true consumes only the welcome redirect; every other target returns false.
        frontDoorInit.start(disposables, handleRedirect = { redirect ->
            when (redirect) {
                RedirectTarget -> {
                    view?.dismissWithCallback {
                        openNextScreen()
                    }
                    true
                }
                else -> false
            }
        })
    }

    private fun openNextScreen() {
        enabler.navigateTo(OnboardingWelcomeScreen())
    }

    fun closeView() {
        view?.close()
    }

    fun openAppSettings() {
        analytics.trackEventSimple(AnalyticsEvents.diskPermissionSettings)
        permissions.openAppSettings()
    }

    /**
     * Returns true only when DebugFlags is enabled, after navigating to ScreenRoute; otherwise it
     * does nothing and returns false.
     */
    fun openIfAllowed(): Boolean {
        if (DebugFlags.isEnabled()) {
            enabler.navigateTo(ScreenRoute)
            return true
        }

        return false
    }

    fun onPermissionGranted() {
        if (permissionHandled) return
        permissionHandled = true

        view?.setLoading(true)

        Logger2.ErrorLogger.log("Storage Permission granted, resetting front door state.")
        // The front-door check starts only after the storage init Completable finishes.
        appInit.onCreateWithStorage().subscribeCompletableTracked(disposables) {
            checkFrontDoor()
        }
    }
}
