/*
 * Works out which country the device should be treated as in, from a billing country kept in
 * shared preferences, the SIM's country code and the default locale. create gathers all three and
 * hands them to the constructor, whose init block picks one. If the locale or telephony reads
 * throw, the error is logged and an empty string is used instead. saveBillingCountry writes under
 * the same store name and key that loadBillingCountry reads, so a saved billing country outranks
 * the SIM and locale in later create calls.
 */
package unnamed

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

class DeviceLocation private constructor(
    val billingCountry: String?,
    val simCountry: String,
    val localeCountry: String,
    val locale: String,
    val localeLanguage: String
) {
    val resolvedCountry: String

    init {
        // Stored billing country first, then the SIM country, then the locale country
        this.resolvedCountry = if (billingCountry == null || billingCountry.isEmpty()) {
            // An empty billing country counts as missing, but the SIM check uses isBlank, so a
            // whitespace-only SIM code also falls through; e.g. billing null, SIM "", locale "USA"
            // resolves to "USA".
            if (simCountry.isBlank()) {
                this.localeCountry
            } else {
                this.simCountry
            }
        } else {
            billingCountry
        }
    }

    companion object {
        fun create(context: Context): DeviceLocation {
            val billingCountry = loadBillingCountry(context)
            var locale: String
            var localeLanguage: String
            var localeCountry: String
            // These defaults stay empty if Locale.getDefault or an ISO3 lookup throws, and a throw
            // partway through leaves the fields already read set.
            locale = ""
            localeLanguage = ""
            localeCountry = ""
            try {
                val defaultLocale = Locale.getDefault()
                locale = defaultLocale.toString()
                localeLanguage = defaultLocale.isO3Language
                // isO3Country gives a three-letter code and throws MissingResourceException when
                // none exists, while the SIM value is whatever simCountryIso returns.
                localeCountry = defaultLocale.isO3Country
            } catch (e: Exception) {
                LoggerRegistry.logger?.logError(e, "DeviceLocation", "Error reading locale info")
            }
            // If the phone service is absent the cast fails, and the resulting empty string is
            // treated as no SIM country during resolution.
            val simCountryIso: String = try {
                (context.getSystemService("phone") as TelephonyManager).simCountryIso
            } catch (e: Exception) {
                LoggerRegistry.logger?.logError(e, "DeviceLocation", "Error reading sim info")
                ""
            }
            return DeviceLocation(
                billingCountry,
                simCountryIso,
                localeCountry,
                locale,
                localeLanguage
            )
        }

        fun loadBillingCountry(context: Context): String? {
            return sharedPreferences(context, "device_location").getString("billing_country")
        }

        fun saveBillingCountry(context: Context, billingCountry: String) {
            val edit = sharedPreferences(context, "device_location").edit()
            edit.putString("billing_country", billingCountry)
            edit.apply()
        }
    }
}
