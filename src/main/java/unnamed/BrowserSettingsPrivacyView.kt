package unnamed

/** View contract for the browser privacy screen: the switch state and the explaining tip. */
interface BrowserSettingsPrivacyView : BaseView2 {
    fun setTipAvailable(isAvailable: Boolean)
    fun setPrivacyEnabled(isEnabled: Boolean)
}
