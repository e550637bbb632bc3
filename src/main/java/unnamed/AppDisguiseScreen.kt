package unnamed

/**
 * Settings screen with no arguments, so one shared instance serves every navigation.
 */
data object PvScreenAppDisguiseSettings : PvScreen()
