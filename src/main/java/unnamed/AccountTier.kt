package unnamed

/** The account's plan, stored in the profile record as its [value]. */
enum class AccountTier(val value: Int) {
    BASIC(0),
    PREMIUM(1),
    PREMIUM_UNLIMITED(2),
    FREE_PREMIUM(3),
    PRO(4),
    FREE_PRO(5),
    NO_ADS(6),
    INVITATION(7),
    SHARED_PREMIUM(8);

    /** The tiers with the paid plan's features (see AccountPolicy.isPaidPlan). */
    val isPaid: Boolean
        get() = this == PREMIUM || this == PREMIUM_UNLIMITED || this == PRO || this == FREE_PREMIUM ||
            this == FREE_PRO || this == SHARED_PREMIUM

    companion object {
        /** An unknown stored value reads as BASIC. */
        @JvmStatic
        fun fromValue(value: Int): AccountTier = entries.firstOrNull { it.value == value } ?: BASIC

        @JvmStatic
        fun valueToEnum(value: Int): AccountTier = fromValue(value)
    }
}

/** The account plan under another name (see AccountTier). */
typealias AccountStatus = AccountTier
