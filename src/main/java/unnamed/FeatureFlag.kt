package unnamed

/** A premium feature, as the rewrite screens gate on it: PremiumFeature2 under the name its callers use. */
typealias FeatureFlag = PremiumFeature2
