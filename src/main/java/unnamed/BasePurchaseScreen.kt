package unnamed

/** The legacy upsell presenters' base: PaymentSelectionPresenter under the name its subclasses use. */
typealias BasePurchaseScreen = PaymentSelectionPresenter
