package unnamed

/** The account's backup quota for a support ticket: size, what is left and used, and each vault's usage. */
data class QuotaData(
    val quotaSize: Int,
    val quotaRemaining: Int,
    val usedQuota: Int,
    val realVault: QuotaUsage,
    val decoyVault: QuotaUsage
)

/** File counts and sizes of one vault by backup state. */
data class QuotaUsage(
    val total: FilesStats,
    val backedUp: FilesStats,
    val localOnly: FilesStats,
    val trash: FilesStats
)
