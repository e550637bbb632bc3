/*
 * Screen state for the onboarding access-code screen, holding a single from string.
 */
package unnamed

data class OnboardingAccessCode(val from: String): ScreenState()
