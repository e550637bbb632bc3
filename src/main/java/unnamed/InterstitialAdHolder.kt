package unnamed

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd

/**
 * Wraps a MaxInterstitialAd and reports its load, failure, view and click events to the given
 * callbacks, each passing this holder. show displays the ad only once it has loaded.
 */
class InterstitialAdHolder(
    private val interstitial: MaxInterstitialAd,
    private val activity: Activity,
    private val onLoad: (Loadable) -> Unit,
    private val onFailure: (Loadable) -> Unit,
    private val onView: (Loadable) -> Unit,
    private val onClick: (Loadable) -> Unit
) : Loadable, MaxAdListener {

    override fun load() {
        interstitial.setListener(this)
        interstitial.loadAd()
    }

    override fun show() {
        if (interstitial.isReady) interstitial.showAd(activity)
    }

    override fun dispose() {
        interstitial.setListener(null)
        interstitial.destroy()
    }

    override fun onAdLoaded(ad: MaxAd) = onLoad(this)
    override fun onAdDisplayed(ad: MaxAd) = onView(this)
    override fun onAdHidden(ad: MaxAd) {}
    override fun onAdClicked(ad: MaxAd) = onClick(this)
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) = onFailure(this)
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = onFailure(this)
}
