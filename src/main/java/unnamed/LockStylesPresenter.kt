/*
 * Logs analytics for a lock-styles prompt and runs its action. start logs a view. startLockStyles
 * logs the primary tap, closes the view and runs the action as a Completable, logging any error.
 * onSkipped logs a dismissal only if startLockStyles has not run.
 */
package unnamed

import io.reactivex.Completable

class LockStylesPresenter(
  private val feature: LockStyle2,
  private val analytics: AnalyticsDispatcher
) : BasePresenter2<LockStylesView>() {

  override fun start() {
    super.start()
    analytics.trackEvent(AnalyticsEvents.VIEW, "type" to feature.key)
  }

  /**
   * Set before the view is closed, so a later onSkipped sends no dismiss event.
   */
  private var completed = false

  fun startLockStyles() {
    completed = true
    analytics.trackEvent(AnalyticsEvents.PRIMARY, "type" to feature.key)
    view?.close()

    when (feature) {
      LockStyle2.LOCK_STYLES -> Completable.fromAction(MarketingNavigationAction(enabler))
    }.subscribeCompletableWithError(
      onComplete = { onLockStylesApplied() },
      onError = { onLockStylesFailed(it) }
    )
  }

  fun dismiss() {
    view?.close()
  }

  fun onSkipped() {
    if (!completed) {
      analytics.trackEvent(AnalyticsEvents.DISMISS, "type" to feature.key)
    }
  }

  private fun onLockStylesApplied() {

  }

  private fun onLockStylesFailed(it: Throwable) {
    analytics.trackEvent(AnalyticsEvents.PRIMARY_ERROR, "stack" to it.describeThrowableBrief())
  }
}
