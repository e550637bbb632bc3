package unnamed

/** The home screen prompt for the device-recovery prompt; one instance, ranked 18. */
data object PvPromptDeviceRecovery : Prioritized(18)
