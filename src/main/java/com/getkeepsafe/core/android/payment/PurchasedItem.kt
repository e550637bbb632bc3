/*
 * Holds one purchase's verification record for Gson, under the serialized names given on each
 * field. Every parameter has a default, so the class also has a no-argument constructor.
 */
package com.getkeepsafe.core.android.payment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as ih5
import unnamed.VerificationStatus as ItemVerificationState

@Keep
data class PurchasedItem(
        @ih5("order-id") val orderId: String = "",
        @ih5("sku") val sku: String = "",
        @ih5("state") val verificationState: ItemVerificationState = ItemVerificationState.NEEDS_VERIFICATION,
        @ih5("hash") val receiptHash: String = "") {

    companion object
}
