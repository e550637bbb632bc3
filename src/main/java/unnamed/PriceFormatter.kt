/*
 * Formats a price held in micros as a currency string for the default locale, rounding down, with
 * no decimals for TWD; for example, 1999999 micros in USD under a US locale gives "$1.99".
 */
package unnamed

import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency

object PriceFormatter {
    fun formatPrice(priceMicros: Long, priceCurrencyCode: String): String {
        val format = NumberFormat.getCurrencyInstance()
        val currency = Currency.getInstance(priceCurrencyCode)
        format.currency = currency
        format.roundingMode = RoundingMode.DOWN

        if ("TWD" == currency.currencyCode) {
            format.maximumFractionDigits = 0
        } else {
            format.maximumFractionDigits = currency.defaultFractionDigits
        }

        return format.format(priceMicros / 1000000.0)
    }
}
