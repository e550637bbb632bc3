/*
 * View contract for email settings, showing the address, the send confirmation and the switch
 * state.
 */
package unnamed

interface EmailSettingsView : MvpView {
    fun showEmailAddress(email: String)

    fun showEmailSent()

    fun setSwitchEnabled(isEnabled: Boolean)
}
