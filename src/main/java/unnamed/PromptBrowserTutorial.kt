package unnamed

/** The home screen prompt for the private browser's tutorial; one instance, ranked 9. */
data object PromptBrowserTutorial : Prioritized(9)
