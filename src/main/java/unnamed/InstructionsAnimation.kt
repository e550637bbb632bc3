package unnamed

import android.view.animation.Animation
import android.view.animation.Transformation
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.PINView

/** Brings the instructions text in while the error text and the dots fade out. */
class InstructionsAnimation(private val pinView: PINView) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        pinView.instructionsAlpha = interpolatedTime
        pinView.errorAlpha *= (1f - interpolatedTime)
        pinView.dotScale *= (1f - interpolatedTime)
        pinView.postInvalidate()
    }
}
