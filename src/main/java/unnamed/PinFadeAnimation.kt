/*
 * Animates a PIN view into its error state: the error alpha rises while instructions, dots and
 * background shrink toward zero from their starting values.
 */
package unnamed

import android.view.animation.Animation
import android.view.animation.Transformation
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.PINView

class PinFadeAnimation(val pinView: PINView) : Animation() {
    private var startInstructionsAlpha = pinView.instructionsAlpha
    private var startDotScale = pinView.dotScale
    private var startBackgroundAlpha = pinView.backgroundAlpha

    /**
     * Start values are read again on each initialization, so a restarted run begins from the
     * view's current state.
     */
    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        startInstructionsAlpha = pinView.instructionsAlpha
        startDotScale = pinView.dotScale
        startBackgroundAlpha = pinView.backgroundAlpha
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        pinView.errorAlpha = interpolatedTime
        pinView.instructionsAlpha = startInstructionsAlpha * (1f - interpolatedTime)
        pinView.dotScale = startDotScale * (1f - interpolatedTime)
        // The background falls twice as fast and stays at zero past halfway; at time 0.25, half of
        // its start alpha remains.
        pinView.backgroundAlpha = startBackgroundAlpha * (1f - interpolatedTime * 2f).coerceAtLeast(0f)
        pinView.postInvalidate()
    }
}
