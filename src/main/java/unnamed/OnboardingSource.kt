/*
 * A singleton NamedItem whose from value marks an origin in onboarding.
 */
package unnamed

object OnboardingSource : NamedItem(from = "from onboarding")
