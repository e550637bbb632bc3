/*
 * Presenter that logs a deletion-warning view event on each attach and can close the attached
 * view.
 */
package unnamed

class AnalyticsViewPresenter(val analytics: AnalyticsDispatcher): BasePresenter2<ClosableResource3>() {
    override fun attachView(view: ClosableResource3) {
        super.attachView(view)
        analytics.trackEventSimple(AnalyticsEvents.viewDeletionWarning)
    }

    fun closeView() {
        view?.close()
    }
}
