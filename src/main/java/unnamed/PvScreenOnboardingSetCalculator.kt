/*
 * View model that carries a source string and signup details, compared by value.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails

data class PvScreenOnboardingSetCalculator(val from: String, val signupDetails: PvSignupDetails) : BaseViewModel()
