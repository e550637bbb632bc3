package unnamed

/** The lock screen's binding under the name its background controller takes it by. */
typealias PvViewLockScreenBinding = LockScreenBinding
