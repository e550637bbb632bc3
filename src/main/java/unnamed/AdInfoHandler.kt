/*
 * Exposes a JVM-static hook receiving an l2 receiver and LevelPlay ad info.
 */
package unnamed

import com.ironsource.l2
import com.unity3d.mediation.LevelPlayAdInfo

object AdInfoHandler {
    @JvmStatic
    fun onAdInfoReady(receiver: l2, adInfo: LevelPlayAdInfo) {

    }
}
