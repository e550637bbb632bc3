package unnamed

/** The device's scoped storage migration state, as the device record stores it. */
typealias ScopedStorageMigrationState = SignupStatus
