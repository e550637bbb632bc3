/*
 * Holds a from string and signup details; toString prints both under the PvScreenOnboardingSignup
 * label.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails

data class OnboardingSignupScreen(val from: String, val signupDetails: PvSignupDetails) : BaseViewModel() {
    override fun toString(): String = "PvScreenOnboardingSignup(from=$from, signupDetails=$signupDetails)"
}
