package unnamed

/** The lock settings under the name the lock screens take them by. */
typealias LockScreenSettings = LockPreferences
