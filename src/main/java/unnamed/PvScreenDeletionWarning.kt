package unnamed

/**
 * Singleton ScreenState; as a data object, its toString is its name.
 */
data object PvScreenDeletionWarning : ScreenState()
