/*
 * Reads paywall product and plan identifiers and a time-limited offer from remote feature
 * configuration held by the switchboard. The paywall getters query "paywall-config" again on every
 * access and fall back to the flavor's ids or a fixed default. The offer is different: it is
 * cached in offerConfig, which stays null until fetchOfferConfig has subscribed and an update has
 * arrived. An update that is inactive, has no values, requires a newer app version or fails to
 * parse stores null.
 */
package unnamed

class OfferConfigManager(val flavor: AppFlavor, val switchboard: SwitchboardConfigManager) {
    /**
     * Written only by the fetchOfferConfig subscription; each delivered update replaces it, so a
     * later invalid update clears a valid earlier one.
     */
    private var offerConfig: OfferConfig? = null

    /**
     * No caching: each read goes back to the switchboard, so a remote change shows up on the next
     * access.
     */
    val annualPlan: String
        get() = getPaywallString("annual-plan", flavor.annualPlanId)

    val annualProduct: String
        get() = getPaywallString("annual-product", flavor.annualProductId)

    val lifetimeProduct: String
        get() = getPaywallString("lifetime-product", flavor.lifetimeProductId)

    val monthlyPlan: String
        get() = getPaywallString("monthly-plan", flavor.monthlyPlanId)

    val monthlyProduct: String
        get() = getPaywallString("monthly-product", flavor.monthlyProductId)

    /**
     * Optional keys give null, not a default, when the key is absent or its value is not a String.
     */
    val annualOffer: String?
        get() = getPaywallOptString("annual-offer")

    val variant: String
        get() = getPaywallString("variant", "redesign")

    fun getOfferConfig(): OfferConfig? {
        Logger2.ErrorLogger.log("Initialized offer configuration: $offerConfig")
        return offerConfig
    }

    val monthlyOffer: String?
        get() = getPaywallOptString("monthly-offer")

    val trialOffer: String?
        get() = getPaywallOptString("trial-product")


    /**
     * Each call opens a new subscription that is not kept here, and every subscription writes to
     * the same offerConfig.
     */
    fun fetchOfferConfig() {
        switchboard.observeFeature("offer-config")
            .subscribeObservable { offerConfig = it.toOfferConfig() }
    }

    private fun RemoteConfig.toOfferConfig() =
        if (isActive(false)) {
            // Null values give null without entering the try block.
            values?.let { values ->
                try {
                    // configs that need an app version above 6930 are skipped
                    if (6930 >= values.getInt("min-support-version")) {
                        // The get* reads have no fallback; the opt* reads supply the defaults
                        // shown when a key is missing.
                        OfferConfig(
                            key = values.getString("key"),
                            productId = values.getString("product-id"),
                            basePlanId = values.getString("base-plan-id"),
                            offerId = values.getString("offer-id"),
                            startTimeMs = values.getLong("start-time-ms"),
                            endTimeMs = values.getLong("end-time-ms"),
                            savingsRoundingType = values.optString("savings-rounding-type", "round"),
                            emoji1 = values.optInt("emoji-1", 0),
                            emoji1Style = values.optString("emoji-1-style", "falling"),
                            emoji2 = values.optInt("emoji-2", 0x2728),
                            emoji2Style = values.optString("emoji-2-style", "falling"),
                        )
                    } else {
                        null
                    }
                } catch (error: Throwable) {
                    null
                }
            }
        } else {
            null
        }

    private fun getPaywallString(key: String, default: String): String {
        val paywallConfig = switchboard.getFeatureValues("paywall-config")
        // A missing paywall config, a missing key or a non-String value all give the default,
        // because of the safe cast.
        return paywallConfig?.opt(key) as? String ?: default
    }

    private fun getPaywallOptString(key: String): String? {
        val paywallConfig = switchboard.getFeatureValues("paywall-config")
        return paywallConfig?.opt(key) as? String
    }

    companion object
}
