package unnamed

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener

/**
 * Simple interface that allows clients to only listen for the events they care about.
 */
interface AdViewListener : MaxAdViewAdListener {
    /**
     * Implementers still have to supply every other MaxAdViewAdListener callback not defaulted
     * here.
     */
    override fun onAdExpanded(ad: MaxAd) {}
    override fun onAdCollapsed(ad: MaxAd) {}
    override fun onAdLoaded(ad: MaxAd) {}
    override fun onAdDisplayed(ad: MaxAd) {}
    override fun onAdHidden(ad: MaxAd) {}
    override fun onAdClicked(ad: MaxAd) {}
}
