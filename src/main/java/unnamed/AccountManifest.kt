/*
 * Defines a synced account record whose properties are each stored through a delegate keyed by a
 * numeric field id. Premium state is derived from those fields: the expiry timestamp gives a day
 * count, and the tier plus a stored feature list decide which features are enabled. Methods that
 * change several fields hold the store lock and wrap the writes in beginUpdate and endUpdate, so
 * the changes apply as one update. The properties ending in 2 expose the delegated values,
 * including private ones, as read-only.
 */
package unnamed

import java.util.concurrent.TimeUnit

/**
 * Account manifest record; each property is stored through a field delegate keyed by its field id.
 */
class AccountRecord : SyncableEntity(1, true) {

    override fun randomId() = "001"

    /**
     * Null means no expiry is stored (0). Otherwise the day count is the seconds left plus a
     * 12-hour offset, truncated toward zero. For example, 36 hours left gives 48 hours, or 2 days,
     * and an expiry 10 hours ago still gives 0.
     */
    val daysUntilPremiumExpiration: Long?
        get() = if (premiumExpirationSeconds == 0L) null else {
            TimeUnit.SECONDS.toDays(
                premiumExpirationSeconds
                    - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                    + TimeUnit.HOURS.toSeconds(12)
            )
        }

    fun applyPendingPayment(hasPendingPayment: Boolean) {
        val store = state
        synchronized(store.lock) {
            // The finally block always calls endUpdate, even if a delegated write throws.
            store.beginUpdate(true, 10000)
            try {
                // Paid accounts never get the pending flag set, but their feature list is still
                // replaced below.
                if (!accountStatus.isPaid) {
                    this.hasPendingPayment = hasPendingPayment
                }

                // Passing false resets the list to the defaults and drops anything granted
                // earlier.
                accountFeatures = if (hasPendingPayment) PENDING_PAYMENT_FEATURES else DEFAULT_FEATURES
            } finally {
                store.endUpdate(null)
            }
        }
    }

    fun downgradeToBasic() {
        val store = state
        synchronized(store.lock) {
            store.beginUpdate(true, 10000)
            try {
                accountFeatures = DEFAULT_FEATURES
                accountStatus = AccountTier.BASIC
                // The tier, features and seen flag are written together inside one update.
                seenPremiumExpiration = true
            } finally {
                store.endUpdate(null)
            }
        }
    }

    fun hasFeature(
        feature: PremiumFeature2,
        loggedIn: Boolean
    ): Boolean {
        // Feature 12 is granted to everyone, logged-in users also get 1, 7 and 11, and the stored
        // list grants the rest. With an empty stored list, a logged-out user still has feature 12.
        return ALWAYS_ALLOWED_FEATURES.contains(feature.value)
            || (loggedIn && DEFAULT_FEATURES.contains(feature.value))
            || accountFeatures.contains(feature.value)
    }

    /**
     * This leaves only feature 12 in the stored list. hasFeature still grants the defaults when
     * loggedIn is true.
     */
    fun resetAccountFeatures() = setAccountFeatures(ALWAYS_ALLOWED_FEATURES)

    /**
     * Stays -1 until a creation date is stored for field 5.
     */
    val accountCreationDateSeconds by LongPreference(FieldArgs(this, 5L, false, false, false), -1L)

    var accountStatus by IntPropertyDelegate(
        FieldArgs(this, 11L, false, true, false),
        { AccountTier.valueToEnum(it) },
        { it.value },
        AccountTier.BASIC.value
    )

    /**
     * Falls back to DEFAULT_FEATURES when the field holds no value, and is converted through the
     * int list converter.
     */
    private var accountFeatures by IntListPreference(
        FieldArgs(this, 7L, false, false, false),
        DEFAULT_FEATURES,
        TypeConverters.intListConverter
    )

    private val primaryManifestSyncQuota by IntValueDelegate(FieldArgs(this, 8L, false, false, false), 200)

    val trackingId by StringPreference(FieldArgs(this, 9L, false, false, false), "")

    private val secondaryManifestSyncQuota by IntValueDelegate(FieldArgs(this, 10L, false, false, false), 200)

    private val cognitoId by StringPreference(FieldArgs(this, 12L, false, false, false), "")

    val couchbaseId by StringPreference(FieldArgs(this, 13L, false, false, false), "")

    val rewriteStatus by IntPropertyDelegate(
        FieldArgs(this, 14L, false, true, false),
        { RewriteMode.fromValue(it) },
        { it.value },
        RewriteMode.UNKNOWN.value
    )

    private val actualRewriteStatus by IntPropertyDelegate(
        FieldArgs(this, 15L, false, true, false),
        { RewriteMode.fromValue(it) },
        { it.value },
        RewriteMode.UNKNOWN.value
    )

    var hasPendingPayment by BooleanPreference(FieldArgs(this, 20L, true, false, false), false)

    val premiumExpirationSeconds by LongPreference(FieldArgs(this, 22L, true, false, false), 0L)

    var seenPremiumExpiration by BooleanPreference(FieldArgs(this, 23L, true, false, false), false)
    private var sharedPremiumEmail by ListPreference(
        FieldArgs(this, 25L, false, true, false),
        TypeConverters.stringConverter()
    )

    /**
     * The defaults are 200 for basic, 10000 for premium and 100000 for lifetime.
     */
    val basicSyncQuota by IntValueDelegate(FieldArgs(this, 30L, false, false, false), 200)

    val premiumSyncQuota by IntValueDelegate(FieldArgs(this, 31L, false, false, false), 10000)

    val lifetimeSyncQuota by IntValueDelegate(FieldArgs(this, 32L, false, false, false), 100000)

    private val serverMigrationStatus by IntPropertyDelegate(
        FieldArgs(this, 60L, true, true, false),
        { SyncState2.fromValue(it) },
        { it.value },
        SyncState2.UNKNOWN.value
    )

    private val serverMigrationError by IntPropertyDelegate(
        FieldArgs(this, 63L, true, true, false),
        { SyncError.fromCode(it) },
        { it.code },
        NoneError.code
    )

    /**
     * The explicit JVM name keeps this method from clashing with the setter the JVM generates for
     * accountFeatures.
     */
    @JvmName("replaceAccountFeatures")
    private fun setAccountFeatures(new: List<Int>) {
        accountFeatures = new
    }

    /**
     * This and the accessors that follow only read the delegated properties, so private fields
     * such as cognitoId can be read from outside.
     */
    val accountCreationDateSeconds2: Long
        get() {
            return accountCreationDateSeconds
        }

    val rewriteStatus2: RewriteMode
        get() {
            return rewriteStatus
        }

    val trackingId2: String
        get() {
            return trackingId
        }

    val accountFeatures2: List<Int>
        get() {
            return accountFeatures
        }

    val actualRewriteStatus2: RewriteMode
        get() {
            return actualRewriteStatus
        }

    val seenPremiumExpiration2: Boolean
        get() {
            return seenPremiumExpiration
        }

    val serverMigrationError2: SyncError
        get() {
            return serverMigrationError
        }

    val premiumSyncQuota2: Int
        get() {
            return premiumSyncQuota
        }

    val primaryManifestSyncQuota2: Int
        get() {
            return primaryManifestSyncQuota
        }

    val secondaryManifestSyncQuota2: Int
        get() {
            return secondaryManifestSyncQuota
        }

    val cognitoId2: String
        get() {
            return cognitoId
        }

    val couchbaseId2: String
        get() {
            return couchbaseId
        }

    val accountStatus2: AccountTier
        get() {
            return accountStatus
        }

    val lifetimeSyncQuota2: Int
        get() {
            return lifetimeSyncQuota
        }

    val basicSyncQuota2: Int
        get() {
            return basicSyncQuota
        }

    val premiumExpirationSeconds2: Long
        get() {
            return premiumExpirationSeconds
        }

    val serverMigrationStatus2: SyncState2
        get() {
            return serverMigrationStatus
        }

    val hasPendingPayment2: Boolean
        get() {
            return hasPendingPayment
        }

    companion object {
        /**
         * These are the features a logged-in user always gets and the list used after a downgrade.
         */
        private val DEFAULT_FEATURES = listOf(1, 7, 11)
        /**
         * Applied by applyPendingPayment(true), whatever the account's tier.
         */
        private val PENDING_PAYMENT_FEATURES = listOf(
            1, 2,
            3, 4,
            5, 6,
            7,
            8,
            9, 10,
            11,
            12,
            15, 19,
            20)

        private val ALWAYS_ALLOWED_FEATURES = listOf(12)
    }
}
