/*
 * Screen state for PIN creation during onboarding, carrying a from string and signup details.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails

data class PvScreenOnboardingCreatePin(val from: String, val signupDetails: PvSignupDetails) : ScreenState()
