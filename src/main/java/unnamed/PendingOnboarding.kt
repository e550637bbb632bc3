/*
 * Holds the onboarding screen list, current screen and signup details.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails

data class PendingOnboarding(
    val screens: List<String>,
    val screen: String,
    val signupDetails: PvSignupDetails,
)
