package unnamed

/** A premium feature an account may hold: PremiumFeature2 under the name its callers use. */
typealias AccountFeature = PremiumFeature2
