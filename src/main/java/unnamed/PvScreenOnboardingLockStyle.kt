/*
 * Screen state for the onboarding lock-style screen that holds a from string and the signup
 * details. Equality, hashing and toString all use both fields, so two instances with equal values
 * are equal.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails

class PvScreenOnboardingLockStyle(
  val from: String,
  val signupDetails: PvSignupDetails,
) : ScreenState() {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PvScreenOnboardingLockStyle) return false

    if (from != other.from) return false
    if (signupDetails != other.signupDetails) return false

    return true
  }

  override fun hashCode(): Int {
    var result = from.hashCode()
    result = 31 * result + signupDetails.hashCode()
    return result
  }

  override fun toString(): String {
    return "PvScreenOnboardingLockStyle(from=$from, signupDetails=$signupDetails)"
  }
}
