package unnamed

/**
 * An item source whose name marks items as coming from onboarding.
 */
object OnboardingSource : ItemSource(name = "from onboarding")
