/*
 * Presents the announcement for one lab feature and sends view, try and dismiss analytics events
 * tagged with the feature key. Confirming and discarding both mark the announcement shown and
 * close the view. Confirming also navigates to the labs welcome screen until onboarding is
 * completed. It sets a flag so that a later trackDismissal records no dismiss event.
 */
package unnamed

class LabFeaturePresenter(
    private val feature: BrowserModeType,
    private val labsManager: LabsManager,
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<LabsFeatureView>() {

    private var confirmed = false

    override fun start() {
        super.start()
        analytics.trackEvent(AnalyticsEvents.labsAnnouncementView, "feature" to feature.key)
    }

    fun confirm() {
        confirmed = true
        analytics.trackEvent(AnalyticsEvents.labsAnnouncementTry, "feature" to feature.key)
        labsManager.markAnnouncementShown(feature.key)
        view?.close()
        if (labsManager.isOnboardingCompleted()) {
            enabler.navigateToAll(PvScreenLabel)
        } else {
            enabler.navigateToAll(LabsWelcomeScreen)
        }
    }

    fun discardChanges() {
        labsManager.markAnnouncementShown(feature.key)
        view?.close()
    }

    fun trackDismissal() {
        if (!confirmed) {
            analytics.trackEvent(AnalyticsEvents.labsAnnouncementDismiss, "feature" to feature.key)
        }
    }
}
