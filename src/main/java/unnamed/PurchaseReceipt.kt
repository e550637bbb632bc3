/*
 * Read-only purchase data: token, receipt, renewal and trial flags, offer, order.
 */
package unnamed

interface PurchaseReceipt {
    val token: String
    val receipt: String
    val isAutoRenewing: Boolean
    val isTrial: Boolean
    val offerId: String?
    val orderId: String
}
