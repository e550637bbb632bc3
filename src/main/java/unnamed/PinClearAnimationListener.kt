/*
 * Animation listener that empties the PIN view's dot progress list when an animation ends, and
 * ignores start and repeat events.
 */
package unnamed

import android.view.animation.Animation
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.PINView

class PinClearAnimationListener(val view: PINView): Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        view.dotProgressList.clear()
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
