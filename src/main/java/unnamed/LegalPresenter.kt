/*
 * Browser presenter that opens legal policy screens and a support screen, and logs a help center
 * view on start. Browser navigation state is passed to the view with reload enabled, while hiding
 * the blocking layer resets it to no back, no forward and no reload.
 */
package unnamed

class LegalPresenter(private val analytics: Analytics) :
    BrowserPresenter<NavigationListener>() {

    fun showTermsOfService() {
        navigator.navigateTo(ScreenPolicyHolder(LegalLink.TERMS_OF_SERVICE))
    }

    fun showPrivacyPolicy() {
        navigator.navigateTo(ScreenPolicyHolder(LegalLink.PRIVACY_POLICY))
    }

    fun showBrowserPrivacyPolicy() {
        navigator.navigateTo(ScreenPolicyHolder(LegalLink.BROWSER_PRIVACY_POLICY))
    }

    fun launchForResult() {
        navigator.navigateForResult(PvScreenSupport, 1008)
    }

    override fun start() {
        super.start()
        analytics.trackEventSimple(AnalyticsEvents.helpCenterView)
    }

    /**
     * Matches the support screen's request code 1008 with result code 1010, shows the support-sent
     * screen once a view is attached and returns true; any other pair returns false.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int): Boolean {
        if (requestCode == 1008 && resultCode == 1010) {
            whenViewAttached {
                showStartScreen(it)
            }
            return true
        }

        return false
    }

    override fun updateNavigationState(canGoBack: Boolean, canGoForward: Boolean, success: Boolean) {
        super.updateNavigationState(canGoBack, canGoForward, success)
        view?.setNavigationState(canGoBack, canGoForward, reload = true)
    }

    override fun hideBlockingLayer() {
        super.hideBlockingLayer()
        view?.setNavigationState(false, false, reload = false)
    }

    private fun showStartScreen(view: NavigationListener) {
        navigator.navigateTo(ScreenSupportSentEvent)
    }
}
