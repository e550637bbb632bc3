package unnamed

/** A one-time price of an in-app product; it has no token. */
interface BillingOffering : Offering {
    val priceLabel: String

    override val name: String get() = priceLabel

    fun formattedPrice(): String = priceLabel
}

typealias BillingState = BillingOffering
typealias LifetimeDetails = BillingOffering
