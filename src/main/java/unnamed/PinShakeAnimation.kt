package unnamed

import android.view.animation.Animation
import android.view.animation.Transformation
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.PINView

internal class PinShakeAnimation(private val pinView: PINView) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        // Dots and background rise from 0 to 1 over the run.
        pinView.dotScale = interpolatedTime
        pinView.backgroundAlpha = interpolatedTime
        // These alphas are multiplied again each frame, so the fades compound and reach 0 at the
        // end.
        pinView.errorAlpha *= (1.0f - interpolatedTime)
        pinView.instructionsAlpha *= (1.0f - interpolatedTime)
        pinView.postInvalidate()
    }
}
