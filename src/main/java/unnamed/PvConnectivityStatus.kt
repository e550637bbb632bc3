/*
 * Holds a snapshot of connection flags and derives whether the device is online and whether sync
 * may run.
 */
package unnamed

data class PvConnectivityStatus(
  val isMeteredConnected: Boolean,
  val isUnmeteredConnected: Boolean,
  val isInAirplaneMode: Boolean,
  val isSyncOverWiFiOnly: Boolean
) {
  val isOnline: Boolean
    get() = isMeteredConnected || isUnmeteredConnected

  /**
   * && binds tighter than ||, so unmetered always allows sync, and metered only when not
   * Wi-Fi-only.
   */
  val allowsSync : Boolean
    get() = isUnmeteredConnected || isMeteredConnected && !isSyncOverWiFiOnly
}
