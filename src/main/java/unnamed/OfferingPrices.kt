/*
 * Price and period helpers for ProductDetails2 offerings, all built on parseBillingPeriod, which
 * splits strings like "P1M" into a count and a unit letter. The helpers scale micro-unit prices
 * between months and years, pick string or plural resources by unit, and compare two offerings by
 * scaling one price to the other's period length. Any period that does not parse makes a helper
 * return null, or 0 for day counts.
 */
package unnamed

import android.content.Context
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Returns the price scaled to a twelve-month cost for month periods and the price as is for year
 * periods; other units give null.
 */
internal fun ProductDetails2.formatEquivalentPrice(): String? {
    val (periodDuration, periodUnit) = parseBillingPeriod(this, this.billingPeriod) ?: return null
    if (periodUnit == "M") {
        // Example: a 3-month period at 30,000,000 micros gives 30,000,000 × 4 = 120,000,000.
        val adjustedPrice = priceAmountMicros * (12.0f / periodDuration)
        return (PriceFormatter.formatPrice(adjustedPrice.toLong(), currencyCode))
    }
    if (periodUnit == "Y") {
        return (PriceFormatter.formatPrice(priceAmountMicros, currencyCode))
    }
    return null
}

@Suppress("NOTHING_TO_INLINE")
inline fun ProductDetails2.asOffering() = this

fun ProductDetails2.formatPricePerMonth(): String? {
    val (periodDuration, periodUnit) = parseBillingPeriod(this, this.billingPeriod) ?: return null
    // The discounted price wins whenever one is present.
    val price = this.discountPriceAmountMicros ?: this.priceAmountMicros
    if (periodUnit == "M") {
        return (PriceFormatter.formatPrice(price / periodDuration, currencyCode))
    }
    return if (periodUnit == "Y") {
        // Example: P1Y at 120,000,000 micros gives 120,000,000 / 12 = 10,000,000 per month; week
        // and day periods give null.
        PriceFormatter.formatPrice(price / (periodDuration * 12), currencyCode)
    } else null
}

fun ProductDetails2.getPeriodLabel(context: Context): String? {
    val (number, unit) = parseBillingPeriod(this, this.billingPeriod) ?: return null
    // Only single-unit periods such as P1M get a label; P3M returns null.
    if (number > 1) {
        return null
    }
    // More than one billing cycle takes priority over the unit label.
    if (this.billingCycleCount > 1) {
        return context.getString(ResourceIds.periodMultipleCycles)
    }
    return when (unit) {
        "M" -> context.getString(ResourceIds.periodMonthly)
        "Y" -> context.getString(ResourceIds.periodYearly)
        "W" -> context.getString(ResourceIds.periodWeekly)
        else -> null
    }
}

fun parseBillingPeriod(offering: ProductDetails2, billingPeriod: String): Pair<Int, String>? {
    return runCatching {
        // Requires the whole string to match, with a single unit letter of D, W, M or Y; a
        // mismatch or a count too large for Int is caught by runCatching and turned into null.
        val match = Regex("^P(\\d+)([DWMY])$").find(billingPeriod) ?: error("Cannot parse billing period.")
        match.groupValues[1].toInt() to match.groupValues[2]
    }.getOrNull()
}

fun ProductDetails2.getPeriodDays(): Int {
    // A null trial period becomes an empty string, which fails to parse, so the method returns 0.
    val (number, unit) = parseBillingPeriod(this, this.freeTrialPeriod ?: "") ?: return 0
    return when (unit) {
        "D" -> number
        "W" -> number * 7
        "M" -> {
            // Month and year lengths are measured from the current date, so the result varies: one
            // year across a February 29 gives 366 days, otherwise 365.
            val date = Calendar.getInstance()
            val unlockDate = Calendar.getInstance()
            unlockDate.add(Calendar.MONTH, number)
            val diff = unlockDate.time.time - date.time.time
            TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
        }
        "Y" -> {
            val date = Calendar.getInstance()
            val unlockDate = Calendar.getInstance()
            unlockDate.add(Calendar.YEAR, number)
            val diff = unlockDate.time.time - date.time.time
            TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
        }
        else -> 0
    }
}

/**
 * Percent saved by this offering against compareOffering's undiscounted price, scaled to this
 * offering's length; only year-versus-month or matching units are handled.
 */
fun ProductDetails2.getSavingsPercent(compareOffering: ProductDetails2): Int? {
    val (durationVal, durationUnit) = parseBillingPeriod(this, this.billingPeriod) ?: return null
    val (compareDurationVal, compareDurationUnit) = parseBillingPeriod(this, compareOffering.billingPeriod) ?: return null
    val monthlyPrice = compareOffering.priceAmountMicros
    val yearlyPrice = this.discountPriceAmountMicros ?: this.priceAmountMicros
    if (durationUnit == "Y" && compareDurationUnit == "M") {
        // Example: this P1Y at 60,000,000 against P1M at 10,000,000 gives compareYearly
        // 120,000,000 and (1 − 0.5) × 100 = 50.
        val compareYearly = monthlyPrice * ((durationVal * 12f) / compareDurationVal)
        return NumberRounding.roundFloatToInt((1.0f - yearlyPrice / compareYearly) * 100)
    }
    if (durationUnit == compareDurationUnit) {
        val compare = monthlyPrice * (durationVal.toFloat() / compareDurationVal)
        return NumberRounding.roundFloatToInt((1.0f - yearlyPrice / compare) * 100)
    }
    return null
}

/**
 * Returns a monthly or yearly price title only for single-unit month or year periods; useDiscount
 * falls back to formattedPrice when there is no discounted price.
 */
fun ProductDetails2.formatPeriodTitle(context: Context, shorten: Boolean = false, excludePrice: Boolean = false, useDiscount: Boolean = false): String? {
    val (number, unit) = parseBillingPeriod(this, this.billingPeriod) ?: return null
    if (number > 1) {
        return null
    }
    val resId = when (unit) {
        "M" -> if (shorten) ResourceIds.monthlyPriceShort else ResourceIds.monthlyPrice
        "Y" -> if (shorten) ResourceIds.yearlyPriceShort else ResourceIds.yearlyPrice
        else -> null
    }
    if (resId != null) {
        val priceTag = if (useDiscount) formattedDiscountPrice ?: formattedPrice else formattedPrice
        return context.getString(resId, if (excludePrice) "" else priceTag)
    }
    return null
}

/**
 * Returns compareOffering's price scaled to this offering's period length in compareOffering's
 * currency, using the same scaling as getSavingsPercent; it is not a difference.
 */
fun ProductDetails2.formatPriceDifference(compareOffering: ProductDetails2): String? {
    val (durationVal, durationUnit) = parseBillingPeriod(this, this.billingPeriod) ?: return null
    val (compareDurationVal, compareDurationUnit) = parseBillingPeriod(this, compareOffering.billingPeriod) ?: return null
    val monthlyPrice = compareOffering.priceAmountMicros
    if (durationUnit == "Y" && compareDurationUnit == "M") {
        val compareYearly = monthlyPrice * ((durationVal * 12f) / compareDurationVal)
        return PriceFormatter.formatPrice(compareYearly.toLong(), compareOffering.currencyCode)
    }
    if (durationUnit == compareDurationUnit) {
        val compare = monthlyPrice * (durationVal.toFloat() / compareDurationVal)
        return PriceFormatter.formatPrice(compare.toLong(), compareOffering.currencyCode)
    }
    return null
}

fun ProductDetails2.getPeriodQuantityText(context: Context): String? {
    val (duration, unit) = parseBillingPeriod(this, this.billingPeriod) ?: return null
    if (duration > 1) {
        return null
    }
    val resource = when (unit) {
        "M" -> PluralRes.monthlyCycles
        "Y" -> PluralRes.yearlyCycles
        else -> null
    }
    if (resource != null) {
        // billingCycleCount both selects the plural form and fills the format argument.
        return context.resources.getQuantityString(resource, billingCycleCount, billingCycleCount)
    }
    return null
}
