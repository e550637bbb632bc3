/*
 * Animates a PIN view over the animation's run. Dot scale and background alpha follow the
 * interpolated time from 0 to 1, while the error and instruction texts fade to 0. Each frame sets
 * these properties and then requests a redraw.
 */
package unnamed

import android.view.animation.Animation
import android.view.animation.Transformation
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.PINView

internal class PinShakeAnimation(private val pinView: PINView) : Animation() {
    /**
     * Seeded at construction and refreshed in initialize, so the fade starts from the alphas
     * current when the animation begins.
     */
    private var startErrorAlpha = pinView.errorAlpha
    private var startInstructionsAlpha = pinView.instructionsAlpha

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        startErrorAlpha = pinView.errorAlpha
        startInstructionsAlpha = pinView.instructionsAlpha
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        pinView.dotScale = interpolatedTime
        pinView.backgroundAlpha = interpolatedTime
        // The texts fade from the alphas they had when the animation started to 0 at the end.
        pinView.errorAlpha = startErrorAlpha * (1.0f - interpolatedTime)
        // Example: a start alpha of 0.8 at time 0.5 gives 0.4, and at time 1 it gives 0.
        pinView.instructionsAlpha = startInstructionsAlpha * (1.0f - interpolatedTime)
        pinView.postInvalidate()
    }
}
