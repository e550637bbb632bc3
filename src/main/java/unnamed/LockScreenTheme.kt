package unnamed

/** The lock screen's PIN theme under the name the lock screens take it by. */
typealias LockScreenTheme = Theme
