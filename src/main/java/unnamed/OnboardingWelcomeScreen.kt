/*
 * Onboarding welcome screen state; the entrance animation is on by default.
 */
package unnamed

data class OnboardingWelcomeScreen(val shouldAnimateEntrance: Boolean = true) : ScreenState()
