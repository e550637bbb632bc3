package unnamed

/**
 * Represents account data for a given user.
 */
data class AccountData(
        val accountType: AccountTier,
        val accountState: LoginStage,
        val trackingId: String,
        val appId: String,
        val joinDate: Long,
        val accountAge: Int,
        val appLaunches: Int,
        val verifiedEmails: Int,
        val unverifiedEmails: Int,
        val rewriteStatus: RewriteStatus,
        val retentionExperiment: Int?
)
