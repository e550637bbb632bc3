/*
 * Presenter that reports a view event on attach, a cancel event on exit and a confirm event on
 * completion, and closes the attached view.
 */
package unnamed

public class AnalyticsPresenter2(private val analytics: AnalyticsDispatcher): BasePresenter2<ClosableResource>() {

    /**
     * Set by completeAndClose, so a later trackExit call sends no cancel event.
     */
    private var exitTracked = false

    override fun attachView(view: ClosableResource) {
        super.attachView(view)
        analytics.trackEventSimple(AnalyticsEvents.skipUpsellView)
    }

    fun closeView() { view?.close() }

    fun trackExit() {
        if (!exitTracked)
            analytics.trackEventSimple(AnalyticsEvents.skipUpsellCancel)
    }

    fun completeAndClose() {
        analytics.trackEventSimple(AnalyticsEvents.skipUpsellConfirm)
        exitTracked = true
        enabler.setScreenResult(1021, 1021)
        view?.close()
    }
}
