/*
 * Wraps an AppLovin banner view as a managed ad. load registers this wrapper as the SDK listener
 * before requesting an ad, and the SDK callbacks are forwarded to the constructor lambdas, each of
 * which receives this wrapper. dispose unregisters the listener before destroying the view.
 */
package unnamed

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

class MaxBannerAd(
    private val maxAdView: MaxAdView,
    private val onLoad: (ManagedView) -> Unit,
    private val onFailure: (ManagedView) -> Unit,
    private val onClose: (ManagedView) -> Unit
) : ManagedView, AdViewListener {

    override val view: View get() = maxAdView

    /**
     * The listener must be set before loadAd so that the load result reaches onLoad or onFailure.
     */
    override fun load() {
        ErrorLogger.log("Loading banner ad")
        maxAdView.setListener(this)
        maxAdView.loadAd()
    }

    override fun dispose() {
        maxAdView.setListener(null)
        maxAdView.destroy()
    }

    override fun onAdHidden(ad: MaxAd) {
        ErrorLogger.log("Banner ad hidden")
        onClose.invoke(this)
    }

    override fun onAdLoaded(ad: MaxAd) {
        ErrorLogger.log("Banner ad loaded")
        onLoad.invoke(this)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        ErrorLogger.log("Loading banner ad failed: $adUnitId, ${error.code} / ${error.message}")
        onFailure.invoke(this)
    }

    /**
     * Display failures share the onFailure path with load failures, so callers cannot tell the two
     * apart.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        ErrorLogger.log("Banner ad display failed: ${ad.adUnitId}, ${error.code} / ${error.message}")
        onFailure.invoke(this)
    }
}
