package unnamed

/** The home screen prompt for the what's-new screen after an update; one instance, ranked 7. */
data object PromptChangesScreen : Prioritized(7)
