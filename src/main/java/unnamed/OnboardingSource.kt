package unnamed

/** The import of the files picked during onboarding. */
object OnboardingSource : NamedItem("from onboarding")
