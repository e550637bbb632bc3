/*
 * Holds a BrowserModeType with an enabled flag and an optional feedback URL, and defines equality
 * over all three fields.
 */
package unnamed

class FeatureItem(val feature: BrowserModeType, val isEnabled: Boolean, val feedbackUrl: String?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureItem) return false
        if (feature != other.feature) return false
        if (isEnabled != other.isEnabled) return false
        if (feedbackUrl != other.feedbackUrl) return false
        return true
    }

    override fun hashCode(): Int {
        var result = feature.hashCode()
        result = 31 * result + isEnabled.hashCode()
        // A null feedbackUrl adds 0 to the hash, which keeps hashCode consistent with equals when
        // two items both have a null URL.
        result = 31 * result + (feedbackUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PvLabsFeatureItem(feature=$feature, isEnabled=$isEnabled, feedbackUrl=$feedbackUrl)"
    }
}
