/*
 * Forwards browser events to the attached view, making each view call only when a view is present,
 * so events that arrive with no view attached do nothing.
 */
package unnamed

open class BrowserPresenter<V : ScreenView> : BasePresenter2<V>() {

    open fun goBack() {
        view?.goBack()
    }

    open fun handleDisconnect(isDisconnect: Boolean) {
        if (isDisconnect) {
            view?.showContent()
        } else {
            view?.hideContent()
        }
    }

    /**
     * Loading is always cleared first; showError is then called only when success is true.
     */
    open fun updateNavigationState(canGoBack: Boolean, canGoForward: Boolean, success: Boolean) {
        view?.setLoading(false)
        if (success) {
            view?.showError()
        }
    }

    open fun reloadPage() {
        view?.showDone()
    }

    open fun showBlockingLayer() {
        view?.showEmpty()
    }

    open fun hideBlockingLayer() {
        view?.setLoading(true)
    }
}
