/*
 * Animates a PINView from its current error and dot state to the instructions: as time runs from 0
 * to 1, instructions fade in while error alpha and dot scale shrink to zero.
 */
package unnamed

import android.view.animation.Animation
import android.view.animation.Transformation
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.PINView

/** Brings the instructions text in while the error text and the dots fade out. */
class InstructionsAnimation(private val pinView: PINView) : Animation() {
    private var startErrorAlpha = pinView.errorAlpha
    private var startDotScale = pinView.dotScale

    /**
     * Starting values are read again here so the fade begins from the view's state when the
     * animation starts, not when it was built.
     */
    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        startErrorAlpha = pinView.errorAlpha
        startDotScale = pinView.dotScale
    }

    /**
     * At interpolatedTime 0.25 with a starting error alpha of 0.8, error alpha becomes 0.6, dots
     * keep 75% of their scale, and instructions are at 0.25.
     */
    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        pinView.instructionsAlpha = interpolatedTime
        pinView.errorAlpha = startErrorAlpha * (1f - interpolatedTime)
        pinView.dotScale = startDotScale * (1f - interpolatedTime)
        pinView.postInvalidate()
    }
}
