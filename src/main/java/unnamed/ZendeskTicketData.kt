/*
 * Bundles account, device, quota, real-vault and decoy-vault data with a map of named attachments
 * whose values may be null.
 */
package unnamed

data class ZendeskTicketData(
        val accountData: AccountData,
        val deviceData: DeviceData,
        val quotaData: QuotaData,
        val realVaultData: VaultData,
        val decoyVaultData: DecoyVaultData,
        val attachments: Map<String, String?>
)
