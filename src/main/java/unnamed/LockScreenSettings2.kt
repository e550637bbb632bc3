package unnamed

/** The legacy lock screens' settings under the name the PIN-change screen takes them by. */
typealias LockScreenSettings2 = PinPreferences
