/*
 * Lists legal pages. Each constant pairs a web address with a resource id for that page's
 * displayed name.
 */
package unnamed

enum class LegalLink(val url: String, val pageNameRes: Int){
    TERMS_OF_SERVICE(
        "https://app.vendor.example/terms-of-service.html", ResourceIds.page_terms_of_service
    ),
    PRIVACY_POLICY(
        "https://app.vendor.example/privacy-policy.html", ResourceIds.page_privacy_policy
    ),
    BROWSER_PRIVACY_POLICY(
        "https://app.vendor.example/browser-privacy-policy.html",
            ResourceIds.page_browser_privacy_policy
    )
}
