package unnamed

/** Shows and changes the browser's privacy setting; the tip shows while privacy is off. */
class BrowserSettingsPrivacyPresenter(private val settings: BrowserSettings) : BasePresenter2<BrowserSettingsPrivacyView>() {

    override fun attachView(view: BrowserSettingsPrivacyView) {
        super.attachView(view)
        show(view, settings.isPrivacyEnabled)
    }

    fun onPrivacyChanged(isEnabled: Boolean) {
        settings.isPrivacyEnabled = isEnabled
        view?.let { show(it, isEnabled) }
    }

    private fun show(view: BrowserSettingsPrivacyView, isEnabled: Boolean) {
        view.setPrivacyEnabled(isEnabled)
        view.setTipAvailable(!isEnabled)
    }
}
