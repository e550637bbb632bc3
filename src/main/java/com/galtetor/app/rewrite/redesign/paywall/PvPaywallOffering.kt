/*
 * One purchasable option on a paywall: an optional key, a required product, and an optional plan
 * and offer. It is parcelled as four strings in a fixed order, and PvPaywallConfig embeds these
 * strings inline inside its own parcel.
 */
package com.galtetor.app.rewrite.redesign.paywall

import android.os.Parcel
import android.os.Parcelable

data class PvPaywallOffering(
        val key: String?,
        val product: String,
        val plan: String? = null,
        val offer: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The order key, product, plan, offer must match createFromParcel exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(product)
        dest.writeString(plan)
        dest.writeString(offer)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PvPaywallOffering> = object : Parcelable.Creator<PvPaywallOffering> {
            override fun createFromParcel(source: Parcel): PvPaywallOffering {
                return PvPaywallOffering(
                    key = source.readString(),
                    product = source.readString()!!,
                    plan = source.readString(),
                    offer = source.readString()
                )
            }

            override fun newArray(size: Int): Array<PvPaywallOffering?> {
                return arrayOfNulls(size)
            }
        }
    }
}
