/*
 * Records the user's ad consent. Attaching a view logs that the consent prompt loaded, and the two
 * actions pass true or false to the ads manager.
 */
package unnamed

/**
 * Presenter that stores the user's ads consent choice.
 */
class AdsPresenter(private val adsManager: AdsManager, private val analytics: AnalyticsDispatcher)
    : BasePresenter2<ContentMarker>() {

    override fun attachView(view: ContentMarker) {
        super.attachView(view)
        analytics.trackEventSimple(AnalyticsEvents.gdprAdConsentPromptLoadSucceed)
    }

    fun showAds() {
        enabler.setScreenResult(1004, 1006)
        adsManager.updateConsent(true)
    }

    fun hideAds() {
        adsManager.updateConsent(false)
    }
}
