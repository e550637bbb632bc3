/*
 * Immutable bundle of decoy PIN and sync flags plus vault statistics.
 */
package unnamed

data class DecoyVaultData(
        val decoyPinEnabled: Boolean,
        val syncEnabled: Boolean,
        val syncOverWiFiOnly: Boolean,
        val vaultStats: VaultStats
)
