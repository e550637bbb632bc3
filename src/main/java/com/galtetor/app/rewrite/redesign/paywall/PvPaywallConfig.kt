/*
 * Describes one paywall: an optional tracking key, a theme, a list of offerings, and an optional
 * expiring-offer type and duration. The companion builds it either from a JSON object or from an
 * OfferConfigManager. Neither builder sets the expiring-offer fields, so they only carry values
 * set through the constructor and passed along in a Parcel. writeToParcel and CREATOR must read
 * and write the same fields in the same order, or every field after the mismatch is misread.
 */
package com.galtetor.app.rewrite.redesign.paywall

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import unnamed.OfferConfigManager
import unnamed.SignupStep

data class PvPaywallConfig(
        val trackingKey: String?,
        val variant: PaywallTheme,
        val offerings: List<PvPaywallOffering>,
        val expiringOfferType: SignupStep? = null,
        val expiringOfferDuration: Long? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Parcel has no null for enums or longs, so each optional field is written as an int flag
     * first: 0 means absent and nothing follows, and 1 means the value follows. For example, a
     * duration of 3600 writes 1 then 3600, while null writes only 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(trackingKey)
        // The theme is stored by constant name and read back with valueOf, so renaming a
        // PaywallTheme constant makes reading an older parcel throw.
        dest.writeString(variant.name)
        dest.writeInt(offerings.size)
        // Offerings are written inline as a count followed by each offering's fields, so reading
        // must call PvPaywallOffering.CREATOR directly rather than a typed-list reader.
        offerings.forEach { it.writeToParcel(dest, flags) }
        if (expiringOfferType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(expiringOfferType.name)
        }
        if (expiringOfferDuration == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(expiringOfferDuration)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PvPaywallConfig> = object : Parcelable.Creator<PvPaywallConfig> {
            override fun createFromParcel(source: Parcel): PvPaywallConfig {
                return PvPaywallConfig(
                    trackingKey = source.readString(),
                    variant = PaywallTheme.valueOf(source.readString()!!),
                    offerings = List(source.readInt()) { PvPaywallOffering.CREATOR.createFromParcel(source) },
                    expiringOfferType = if (source.readInt() == 0) null else SignupStep.valueOf(source.readString()!!),
                    expiringOfferDuration = if (source.readInt() == 0) null else source.readLong()
                )
            }

            override fun newArray(size: Int): Array<PvPaywallConfig?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null on any failure, so a single bad offering discards the whole config rather
         * than being skipped. Failures include a missing variant or offerings array, a non-object
         * array element, a missing product, and anything thrown by PaywallTheme.fromKey. An empty
         * offerings array gives a config with an empty list.
         */
        fun fromJson(data: JSONObject): PvPaywallConfig? {
            return try {
                val trackingKey = optStringOrNull(data, "tracking-key")
                val variantName = data.getString("variant")
                val offeringsJson = data.getJSONArray("offerings")
                val offerings = mutableListOf<PvPaywallOffering>()
                repeat(offeringsJson.length()) {
                    val offering = offeringsJson.getJSONObject(it)
                    val key = optStringOrNull(offering, "key")
                    // Product is the only required offering field, and getString throws if it is
                    // absent.
                    val product = offering.getString("product")
                    val plan = optStringOrNull(offering, "plan")
                    val offer = optStringOrNull(offering, "offer")
                    offerings += PvPaywallOffering(key, product, plan, offer)
                }
                PvPaywallConfig(trackingKey, PaywallTheme.fromKey(variantName), offerings)
            } catch (t: Throwable) {
                null
            }
        }

        /**
         * Always builds three offerings in the fixed order annual, monthly, lifetime. Lifetime has
         * no plan or offer, and the config has no tracking key.
         */
        fun fromProductConfiguration(productConfiguration: OfferConfigManager) = PvPaywallConfig(
            variant = PaywallTheme.fromKey(productConfiguration.variant),
            trackingKey = null,
            offerings = listOf(
                PvPaywallOffering(
                    key = "annual",
                    product = productConfiguration.annualProduct,
                    plan = productConfiguration.annualPlan,
                    offer = productConfiguration.annualOffer
                ),
                PvPaywallOffering(
                    key = "monthly",
                    product = productConfiguration.monthlyProduct,
                    plan = productConfiguration.monthlyPlan,
                    offer = productConfiguration.monthlyOffer
                ),
                PvPaywallOffering(
                    key = "lifetime",
                    product = productConfiguration.lifetimeProduct,
                    plan = null,
                    offer = null
                )
            )
        )

        /**
         * Treats a missing key, an explicit JSON null, and an empty string all as null. For
         * example, {"plan": ""} gives null, while {"plan": "p1"} gives "p1".
         */
        fun optStringOrNull(json: JSONObject, key: String) = when {
            json.isNull(key) -> null
            json.optString(key, "").isEmpty() -> null
            else -> json.optString(key)
        }
    }
}
