package unnamed

/** The remote feature switches: SwitchboardConfigManager under the name its callers use. */
typealias Switchboard = SwitchboardConfigManager
