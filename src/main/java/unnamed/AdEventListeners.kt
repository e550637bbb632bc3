/*
 * Three @JvmStatic methods that Java can call as static methods, each taking a pair of ironSource
 * library objects.
 */
package unnamed

import com.ironsource.bn
import com.ironsource.ed
import com.ironsource.i0
import com.ironsource.w5

object AdEventListeners{

    @JvmStatic
    fun onNativeAdEvent(nameLoad: i0, nativeAdInstance: bn) {}

    @JvmStatic
    fun onFullscreenAdEvent(nameFullScreen: i0, fullscreenAdInstance: ed) {}

    @JvmStatic
    fun onBannerAdEvent(namerAd: i0, bannerAdInstance: w5) {}
}
