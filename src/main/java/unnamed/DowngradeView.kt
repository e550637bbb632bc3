package unnamed

/** The legacy upsell screen's view: PremiumBenefitsView under the name its presenters use. */
typealias DowngradeView = PremiumBenefitsView
