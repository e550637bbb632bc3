/*
 * Legal and version entries, each pairing a title string resource with an optional subtitle; only
 * the version entry has one.
 */
package unnamed

import androidx.annotation.StringRes

enum class LegalLinkType(@StringRes val title: Int, val subtitle: String?) {
    VERSION(title = ResourceIds.version, subtitle = "Examplevault 14.14.0/6930 (morpheus)"),
    PRIVACY_POLICY(title = ResourceIds.privacyPolicy, subtitle = null),
    TERMS_OF_SERVICE(title = ResourceIds.termsOfService, subtitle = null),
}
