package unnamed

/** The layered lock-style background under the name its callers use. */
typealias CompositeBackground = PvLockStyleCompositeBackground
