/*
 * Closes its view on request and checks premium access for the over-quota sharing source.
 */
package unnamed

class SharingQuotaPresenter : BasePresenter2<ClosableView>() {
    fun closeView() {
        view?.close()
    }

    fun logSharingOverQuota() {
        PremiumFeatureGate.requireFeatureFromSource(disposables, "sharing_over_quota_gallery", enabler)
    }
}
