/*
 * Adds closing, showing two emoji codes with styles, and showing a product offer to PurchaseView.
 */
package unnamed

interface PurchaseView2 : PurchaseView {

    fun close()

    fun showEmojis(emoji1Code: Int, emoji1Style: String, emoji2Code: Int, emoji2Style: String)

    fun showProductOffer(product: SubscriptionSource, details: ProductDetails2, offer: OfferConfig)
}
