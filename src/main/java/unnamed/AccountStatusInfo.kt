/*
 * Holds an account's tier, its days remaining and whether restore is available, as one immutable
 * value.
 */
package unnamed

data class AccountStatusInfo(val status: AccountTier, val daysRemaining: Int, val isRestoreAvailable: Boolean) {
    override fun toString(): String = "PvAccountStatus(status=$status, daysRemaining=$daysRemaining, isRestoreAvailable=$isRestoreAvailable)"
}
