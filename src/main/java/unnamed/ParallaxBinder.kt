package unnamed

import android.view.View

/** Moves a lock-screen background image with the device's tilt. */
object ParallaxBinder {
    /** Shifts [view] by up to a tenth of its size along the tilt [tracker] reports. */
    fun bind(view: View, tracker: GravityTracker) {
        view.translationX = tracker.orientation.x * view.width * 0.1f
        view.translationY = tracker.orientation.y * view.height * 0.1f
    }

    /** Puts [view] back where the layout placed it. */
    fun unbind(view: View) {
        view.translationX = 0f
        view.translationY = 0f
    }
}
