/*
 * MVP view that receives settings as an array of legal link types.
 */
package unnamed

interface SettingsConsumer : MvpView {
    fun applySettings(settings: Array<LegalLinkType>)
}
