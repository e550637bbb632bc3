/*
 * Callbacks for signup flow events: email verification changes, navigation, name entry and trial
 * days left.
 */
package unnamed

interface SignupListener {
    fun onEmailStatusChanged(email: String, verified: Boolean)
    fun onContinue()
    fun onBack()
    fun onNameEntered(name: String?, id: String)
    fun onTrialDaysRemaining(daysRemaining: Int)
    fun onCancel()
}
