/*
 * Presenter that logs a welcome view event when a view attaches, closes the attached view if there
 * is one, and sets a fixed screen result.
 */
package unnamed

class AnalyticsPresenter(
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<CloseableView>() {

    override fun attachView(view: CloseableView) {
        super.attachView(view)
        analytics.trackEventSimple(AnalyticsEvents.basicWelcomeView)
    }

    fun closeView() {
        view?.close()
    }

    fun showDialog() {
        navigator.setScreenResult(1020, 1020)
    }
}
