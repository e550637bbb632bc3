/*
 * Screen state holding the origin string and signup details; equality compares both.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails

data class PvScreenOnboardingSetTheme(val from: String, val signupDetails: PvSignupDetails) : ScreenState()
