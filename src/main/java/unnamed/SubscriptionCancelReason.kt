/*
 * Maps the integer cancellation codes 0 through 5 to named constants and back.
 */
package unnamed

enum class SubscriptionCancelReason(val reason: Int) {
    USER_CANCELLED(0),
    SUBSCRIPTION_CANCELED_BY_SYSTEM(1),
    SUBSCRIPTION_REPLACED_WITH_NEW_SUBSCRIPTION(2),
    SUBSCRIPTION_CANCELED_BY_SUPPORT(3),
    CUSTOMER_DID_NOT_AGREE_TO_PRICE_INCREASE(4),
    PRODUCT_NO_LONGER_AVAILABLE(5)
    ;

    companion object {
        /**
         * Linear scan in which any unlisted code, such as 6 or -1, returns null.
         */
        fun fromReason(value: Int): SubscriptionCancelReason? = values().firstOrNull { it.reason == value }
    }
}
