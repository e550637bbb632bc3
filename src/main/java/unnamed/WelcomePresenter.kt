package unnamed

/** The labs welcome screen: closes, or goes on to the labs list. */
class WelcomePresenter(private val analytics: AnalyticsDispatcher) : BasePresenter2<WelcomeView>() {

    override fun start() {
        super.start()
        analytics.trackEventSimple(AnalyticsEvents.labsWelcomeView)
    }

    fun onCloseClick() {
        view?.close()
    }

    fun onExploreClick() {
        navigator.navigateTo(PvScreenLabel)
        view?.close()
    }
}

/** The labs welcome screen (PvLabsWelcomeActivity). */
interface WelcomeView : BaseView {
    fun close()
}
