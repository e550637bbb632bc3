package unnamed

import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails

/**
 * The onboarding step where the new user picks a PIN. The PIN is kept in the signup details and
 * set on the account once signup succeeds (SignupPresenter.prepareSession).
 */
class CreatePinPresenter(
    private val signupDetails: PvSignupDetails,
    private val onboardingConfiguration: OnboardingConfiguration
) : BasePresenter2<BaseView3>() {

    fun submitPin(entry: String, inputMethod: LockType) {
        signupDetails.pinEntry = entry
        signupDetails.pinType = inputMethod
        onboardingConfiguration.proceedFrom(enabler, "pin", signupDetails)
    }
}
