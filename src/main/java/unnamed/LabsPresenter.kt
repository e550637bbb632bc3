/*
 * Drives a list of experimental features. Attaching a view subscribes to the manager's feature
 * states and maps each one to an item carrying its current enabled flag and feedback URL. Starting
 * records a view event, marks onboarding complete and marks the announcement for every
 * BrowserModeType key as shown. Toggles pass through setFeatureEnabled, which lets any disable
 * through but holds an enable until the labs agreement is completed.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class LabsPresenter(
  private val labsManager: LabsManager,
  private val analytics: AnalyticsDispatcher
) : BasePresenter2<FeatureListView>() {

  override fun attachView(view: FeatureListView) {
    super.attachView(view)
    labsManager.observeFeatures().subscribeObservableNextTracked(disposables) { features ->
      view.showFeatures(
          (features.map { state ->
            FeatureItem(
                feature = state.feature,
                isEnabled = labsManager.isFeatureEnabled(state.feature),
                feedbackUrl = state.feedbackUrl
            )
          })
      )
    }
  }

  override fun start() {
    super.start()
    analytics.trackEventSimple(AnalyticsEvents.labsView)
    labsManager.markOnboardingCompleted()
    BrowserModeType.entries.map { it.key }
        .forEach { key ->
          labsManager.markAnnouncementShown(key)
        }
  }

  fun setFeatureEnabled(
      feature: BrowserModeType,
      isEnabled: Boolean,
  ) {
    // Disabling always proceeds; enabling proceeds only once the agreement is completed, otherwise
    // the agreement screen opens and this method calls itself again with the same arguments when
    // result code 1027 comes back.
    if (!isEnabled || labsManager.isAgreementCompleted()) {
      analytics.trackEvent(
          AnalyticsEvents.labsFeatureToggle,
          "feature key" to feature.key,
          "enabled" to isEnabled,
      )
      labsManager.setFeatureEnabled(feature, isEnabled)
      if (feature == BrowserModeType.BROWSER && isEnabled) {
        labsManager.setTutorialNeeded(feature)
        whenViewAttached {
          // Navigating to the main screen runs 500 ms later on the main thread, and only if a view
          // is attached.
          runDelayed(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) {
            enabler.navigateToAll(MainScreen())
          }
        }
      }
    } else {
      // Enabling a feature requires accepting the labs agreement first; retry once it returns
      enabler.addResultListener(1027) { resultCode, _ ->
        if (resultCode == 1027) {
          setFeatureEnabled(feature, isEnabled)
        }
      }
      enabler.navigateForResult(
          LabsAgreementState,
          requestCode = 1027
      )
    }
  }

  fun sendFeedback(feature: BrowserModeType, feedbackUrl: String) {
    analytics.trackEvent(AnalyticsEvents.labsFeatureFeedback, "feature key" to feature.key)
    view?.openUrl(feedbackUrl)
  }
}
