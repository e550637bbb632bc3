package unnamed

/** The home screen prompt for the ad-consent question; one instance, ranked 11. */
data object PromptAdConsent : Prioritized(11)
