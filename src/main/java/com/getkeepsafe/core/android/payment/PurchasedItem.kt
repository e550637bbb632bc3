package com.getkeepsafe.core.android.payment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import unnamed.VerificationStatus

/**
 * Every field has a default, and a missing state falls back to NEEDS_VERIFICATION.
 */
@Keep
data class PurchasedItem(
        @SerializedName("order-id") val orderId: String = "",
        @SerializedName("sku") val sku: String = "",
        @SerializedName("state") val verificationState: VerificationStatus = VerificationStatus.NEEDS_VERIFICATION,
        @SerializedName("hash") val receiptHash: String = "") {

    companion object
}
