package unnamed

/** The home screen prompt for the app-update prompt; one instance, ranked 19. */
data object PvPromptUpdate : Prioritized(19)
