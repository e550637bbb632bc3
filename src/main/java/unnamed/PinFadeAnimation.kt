package unnamed

import android.view.animation.Animation
import android.view.animation.Transformation
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.PINView

class PinFadeAnimation(val pinView: PINView) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        pinView.errorAlpha = interpolatedTime
        pinView.instructionsAlpha *= (1f - interpolatedTime)
        pinView.dotScale *= (1f - interpolatedTime)
        // The background is gone by interpolatedTime 0.5; the clamp stops the factor from going
        // negative after that.
        pinView.backgroundAlpha *= (1f - interpolatedTime * 2f).coerceAtLeast(0f)
        pinView.postInvalidate()
    }
}
