package unnamed

/** The home screen prompt for the import-complete prompt; one instance, ranked 8. */
data object PvPromptCompletion : Prioritized(8)
