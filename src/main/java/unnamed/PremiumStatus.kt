package unnamed

/** The account's premium status (free premium, expiry, downgrade prompts): UpsellDowngrader under the name its callers use. */
typealias PremiumStatus = UpsellDowngrader
