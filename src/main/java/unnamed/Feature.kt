package unnamed

/** A premium feature, as the redesign presenters check it: PremiumFeature2 under the name its callers use. */
typealias Feature = PremiumFeature2
