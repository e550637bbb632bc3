/*
 * Adapts an AppLovin MAX ad view to the ViewHandle interface and reports a fixed medium-rectangle
 * size. load registers this object as the listener before requesting an ad. Each SDK callback is
 * logged and forwarded to the matching lambda with this handle, and both load and display failures
 * go to onFailure. dispose clears the listener before destroying the view, so later SDK callbacks
 * are not routed here.
 */
package unnamed

import android.util.Size
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

class MrecAdView(
    private val maxAdView: MaxAdView,
    private val onLoad: (ViewHandle) -> Unit,
    private val onFailure: (ViewHandle) -> Unit,
    private val onView: (ViewHandle) -> Unit,
    private val onClicked: (ViewHandle) -> Unit
) : ViewHandle, AdViewListener {
    override fun dispose() {
        Logger.log("Disposing mrec ad")
        maxAdView.setListener(null)
        maxAdView.destroy()
    }

    /**
     * Recomputed on each read: 300 by 250 dp converted with dpToPx and truncated to whole pixels.
     */
    override val size: Size get() = Size(
        maxAdView.context.dpToPx(300f).toInt(),
        maxAdView.context.dpToPx(250f).toInt()
    )

    override val view: View get() = maxAdView

    override fun load() {
        Logger.log("Loading mrec ad")
        // The listener is attached here rather than at construction, so callbacks start only once
        // a load is requested.
        maxAdView.setListener(this)
        maxAdView.loadAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        Logger.log("Mrec ad clicked")
        onClicked(this)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        Logger.log("Mrec ad display failed: ${error.code} / ${error.message}")
        onFailure(this)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        Logger.log("Mrec ad viewed")
        onView(this)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Logger.log("Loading mrec ad failed: $adUnitId, ${error.code} / ${error.message}")
        onFailure(this)
    }

    override fun onAdLoaded(ad: MaxAd) {
        Logger.log("Mrec ad loaded")
        onLoad(this)
    }
}
