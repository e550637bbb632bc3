/*
 * Paywall visual themes with analytics names. fromKey maps "shield" to SHIELD and every other key,
 * unknown ones included, to CALM.
 */
package com.galtetor.app.rewrite.redesign.paywall

enum class PaywallTheme(val nameForAnalytics: String) {
    SHIELD("shield"),
    CALM("calm");

    companion object {
        fun fromKey(key: String): PaywallTheme {
            return when (key) {
                "shield" -> SHIELD
                else -> CALM
            }
        }
    }
}
