package unnamed

/** The paywall: an upsell of a type, opened from a source (for analytics) for an account of a status. */
data class PaywallScreen(
    val upsellType: UpsellType,
    val source: String,
    val accountStatus: AccountTier,
    val campaign: String? = null
) : ScreenState()
