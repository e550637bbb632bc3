/*
 * Event carrying an upsell type, a source and an account status, built on PromptEvent with the
 * code 4. Equality and hashing use all three fields, so two events with equal fields compare
 * equal.
 */
package unnamed

class PvPromptUpsell(val upsellType: UpsellType,
                     val source: String,
                     val accountStatus: AccountStatus) : PromptEvent(4) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PvPromptUpsell) return false

        if (upsellType != other.upsellType) return false
        if (source != other.source) return false
        if (accountStatus != other.accountStatus) return false

        return true
    }

    override fun hashCode(): Int {
        var result = upsellType.hashCode()
        // Uses the same field order as equals, which keeps equal events on equal hashes.
        result = 31 * result + source.hashCode()
        result = 31 * result + accountStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvPromptUpsell(upsellType=$upsellType, source=$source, accountStatus=$accountStatus)"
    }

}
