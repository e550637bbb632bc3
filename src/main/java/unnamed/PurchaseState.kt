/*
 * Holds one purchase's order ID, SKU, verification state and shortened receipt hash, with a JSON
 * name on each field and value equality over all four fields.
 */
package unnamed

import okio.ByteString.Companion.encodeUtf8

data class PurchaseState(
    @field:JsonName("order-id") val orderId: String?,
    @field:JsonName("sku") val sku: String,
    @field:JsonName("state") val verificationState: VerificationStatus,
    @field:JsonName("hash") val receiptHash: String
) {
    companion object {
        /**
         * Encodes the receipt as UTF-8, takes its SHA-1 digest as hex and keeps the first 16 of
         * the 40 hex characters, so equal receipts always give equal hashes.
         */
        fun hashReceipt(receipt: String): String {
            return receipt.encodeUtf8().sha1().hex().take(16)
        }
    }

    @Suppress("SimplifyBooleanWithConstants")
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseState) return false

        if (orderId != other.orderId) return false
        if (sku != other.sku) return false
        if (verificationState != other.verificationState) return false
        if (receiptHash != other.receiptHash) return false

        return true
    }

    override fun hashCode(): Int {
        // A null orderId contributes 0. Each later field is folded in with the factor 31, over the
        // same four fields that equals compares, so equal states give equal hash codes.
        var result = orderId?.hashCode() ?: 0
        result = 31 * result + sku.hashCode()
        result = 31 * result + verificationState.hashCode()
        result = 31 * result + receiptHash.hashCode()
        return result
    }

    override fun toString(): String {
        return "PurchaseState(orderId=$orderId, sku=$sku, verificationState=$verificationState, receiptHash=$receiptHash)"
    }
}
