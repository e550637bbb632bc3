/*
 * Drives the front door screen's startup. startFrontDoor logs the front door state, sends a launch
 * event with the storage permission state, increments the lifetime open count and resets ad flags.
 * attach keeps the view and either shows the missing-permission screen or starts the router. The
 * router's callback shows the welcome screen for RedirectTarget. Subscriptions made there go into
 * disposables, which dispose clears.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorRouter
import io.reactivex.disposables.CompositeDisposable

class FrontDoorPresenter(
  private val storagePermissionState: StoragePermissionState,
  private val adsManager: AdsManager,
  private val analytics: AnalyticsDispatcher,
  private val frontDoorInit: FrontDoorRouter,
) {
  private var view: FrontDoorView? = null
  private val disposables = CompositeDisposable()

  fun startFrontDoor() {
    Logger2.ErrorLogger.logFormatted("Start front door activity with state: %s", App.accountStore.frontDoorState().get())
    analytics.dispatchEvent(AnalyticsEvents.launchApp, storagePermissionState.permissionState())
    AppPreferences2.incrementAppLifetimeOpenCount(App.instance)
    adsManager.resetFlags()
  }

  fun dispose() {
    disposables.clear()
  }

  fun attach(view: FrontDoorView) {
    this.view = view
    if (!storagePermissionState.isGranted()) {
      view.showNoStoragePermission()
    } else {
      // Only the welcome redirect is acted on. Returning false marks any other redirect as not
      // handled by this callback.
      frontDoorInit.start(disposables) { redirect ->
        when (redirect) {
          RedirectTarget -> {
            view.showWelcome()
            true
          }
          else -> false
        }
      }
    }
  }
}
