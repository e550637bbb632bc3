package unnamed

/**
 * One way to buy a product: a subscription plan or offer (ProductDetails2) or a one-time price
 * (BillingOffering). name is its price as shown; token is what the purchase flow hands to Play.
 */
interface Offering {
    val name: String
    val token: String?
}
