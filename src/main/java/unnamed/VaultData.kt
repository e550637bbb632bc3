/*
 * Immutable holder for a vault's sync settings, last sync time and statistics, exposed through
 * plain getters. equals, hashCode and toString are written by hand over all six fields, which
 * gives it value semantics like a data class.
 */
package unnamed

class VaultData(
    private val appSyncState: AppSyncState,
    private val syncLastUpdate: Long,
    private val syncEnabled: Boolean,
    private val syncOverWiFiOnly: Boolean,
    private val spaceSaverEnabled: Boolean,
    private val vaultStats: VaultStats
) {

    fun getAppSyncState(): AppSyncState = appSyncState

    fun isSpaceSaverEnabled(): Boolean = spaceSaverEnabled

    fun isSyncEnabled(): Boolean = syncEnabled

    fun getSyncLastUpdate(): Long = syncLastUpdate

    fun isSyncOverWiFiOnly(): Boolean = syncOverWiFiOnly

    fun getVaultStats(): VaultStats = vaultStats

    /**
     * Two instances are equal when all six fields match; appSyncState and vaultStats are compared
     * with their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VaultData) return false

        if (appSyncState != other.appSyncState) return false
        if (syncLastUpdate != other.syncLastUpdate) return false
        if (syncEnabled != other.syncEnabled) return false
        if (syncOverWiFiOnly != other.syncOverWiFiOnly) return false
        if (spaceSaverEnabled != other.spaceSaverEnabled) return false
        if (vaultStats != other.vaultStats) return false

        return true
    }

    /**
     * The fields are combined in the same order equals checks them, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = appSyncState.hashCode()
        result = 31 * result + syncLastUpdate.hashCode()
        result = 31 * result + syncEnabled.hashCode()
        result = 31 * result + syncOverWiFiOnly.hashCode()
        result = 31 * result + spaceSaverEnabled.hashCode()
        result = 31 * result + vaultStats.hashCode()
        return result
    }

    override fun toString(): String {
        // Labels the output "RealVaultData".
        return "RealVaultData(appSyncState=$appSyncState, syncLastUpdate=$syncLastUpdate, syncEnabled=$syncEnabled, syncOverWiFiOnly=$syncOverWiFiOnly, spaceSaverEnabled=$spaceSaverEnabled, vaultStats=$vaultStats)"
    }
}
