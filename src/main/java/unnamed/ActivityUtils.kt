package unnamed

/** The app's preference helpers: AppPreferences2 under the name its callers use. */
typealias ActivityUtils = AppPreferences2
