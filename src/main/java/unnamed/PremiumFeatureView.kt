package unnamed

/** A premium-feature settings screen: shows whether its feature is switched on. */
interface PremiumFeatureView {
    fun setFeatureEnabled(status: Boolean)
}
