package unnamed

/**
 * Whether this is a debug build. Debug builds read the server URL overrides (ServerUrlConfig) and
 * write the analytics log; the flag is off unless set.
 */
object DebugFlags {
    @JvmField var debug = false

    @JvmStatic fun isEnabled(): Boolean = debug
    @JvmStatic fun enabled(): Boolean = debug
    @JvmStatic fun isDebug(): Boolean = debug
    @JvmStatic fun isDebugBuild(): Boolean = debug
    @JvmStatic fun isInternalBuild(): Boolean = debug
    @JvmStatic fun current(): Boolean = debug
    @JvmStatic fun environment(): Boolean = debug
    @JvmStatic fun apiEnvironment(): Boolean = debug
    @JvmStatic fun isStaging(): Boolean = debug
    @JvmStatic fun isTracingEnabled(): Boolean = debug
    @JvmStatic fun upgradeToExploreAndroid(): Boolean = debug
    @JvmStatic fun isDebugMenuEnabled(): Boolean = debug
    val isDebugEnabled: Boolean get() = debug
    val crashOnErrors: Boolean get() = debug
}
