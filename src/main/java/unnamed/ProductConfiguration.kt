package unnamed

/** The paywall's product and offer ids: OfferConfigManager under the name its callers use. */
typealias ProductConfiguration = OfferConfigManager
