/*
 * Looks up the legacy lock screen's views by id from a root view, under the names each screen
 * uses: an object of getters, one for the frame, top-level functions and View extension
 * properties, several resolving the same id under different names. Every lookup goes through
 * requireViewById, so a root without the id throws IllegalArgumentException instead of returning
 * null, and nothing is cached, so each call searches again. The fade helper at the end shows or
 * hides a view with a 200 ms alpha animation.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.PINView

// The views of the legacy lock screen (layout lock_screen_legacy), under the names each of the
// lock screens looks them up by.

object LockScreenViews {
    fun pinView(root: View): PINView = root.requireViewById(R.id.lock_pin_view)
    fun logo(root: View): ImageView = root.requireViewById(R.id.lock_logo)
    fun alternateIcon(root: View): ImageView = root.requireViewById(R.id.lock_alternate_icon)
    fun title(root: View): TextView = root.requireViewById(R.id.lock_title)
    fun messageView(root: View): TextView = root.requireViewById(R.id.lock_message)
    fun frameContainer(root: View): FrameLayout = root.requireViewById(R.id.lock_frame_container)
    fun contentContainer(root: View): View = root.requireViewById(R.id.lock_content_container)
    /**
     * Aliases such as this one delegate to the getter above, so both names return the same view.
     */
    fun getContentView(root: View): View = contentContainer(root)
    fun getKeypadView(root: View): ViewFlipper = root.requireViewById(R.id.lock_keypad_flipper)
    fun getMessageView(root: View): TextView = messageView(root)
    /**
     * Same id as LockScreenFrameViews.inputLayout, so both return one view.
     */
    fun getPinPadContainer(root: View): FrameLayout = root.requireViewById(R.id.lock_input_layout)
    fun getPinPadView(root: View): PINView = pinView(root)
    fun getTitleView(root: View): TextView = title(root)
    fun getTypeToggle(root: View): ImageView = root.requireViewById(R.id.lock_type_toggle)
}

object LockScreenFrameViews {
    fun inputLayout(root: View): FrameLayout = root.requireViewById(R.id.lock_input_layout)
    fun backgroundView(root: View): View = root.requireViewById(R.id.lock_background)
}

fun getDefaultEntryContainer(root: View): ViewFlipper = root.requireViewById(R.id.lock_state_flipper)
/**
 * Uses the keypad flipper id, the view getKeypadView and pinInputSwitcher also return, not the
 * state flipper above.
 */
fun getDefaultEntryView(root: View): ViewFlipper = root.requireViewById(R.id.lock_keypad_flipper)
fun getEntryContentView(root: View): View = root.requireViewById(R.id.lock_content_container)
fun getFingerprintButtonView(root: View): ImageView = root.requireViewById(R.id.lock_fingerprint_button)
fun getForgotButtonView(root: View): TextView = root.requireViewById(R.id.lock_forgot_button)
fun getImageTextView(root: View): TextView = root.requireViewById(R.id.lock_message)
fun getProgressView(root: View): ProgressBar = root.requireViewById(R.id.lock_progress)
fun getProgressBar(root: View): ProgressBar = getProgressView(root)
fun getResetPinButtonView(root: View): TextView = root.requireViewById(R.id.lock_reset_pin)
fun getUnlockButtonView(root: View): ImageView = root.requireViewById(R.id.lock_unlock_button)

/**
 * Each extension property reruns the lookup on every read, so repeated reads repeat the search.
 */
val View.pinTypeToggle: ImageView get() = requireViewById(R.id.lock_type_toggle)
val View.backspaceButton: ImageView get() = requireViewById(R.id.lock_backspace)
val View.lockSwitchButton: ImageView get() = requireViewById(R.id.lock_unlock_button)
val View.instructionsTextView: TextView get() = requireViewById(R.id.lock_message)
val View.errorTextView: TextView get() = requireViewById(R.id.lock_error)
val View.pinView: PINView get() = requireViewById(R.id.lock_pin_view)
val View.pinFrame: View get() = requireViewById(R.id.lock_content_container)
val View.lockFlipper: ViewFlipper get() = requireViewById(R.id.lock_state_flipper)
val View.pinInputSwitcher: ViewFlipper get() = requireViewById(R.id.lock_keypad_flipper)
val View.verifyProgress: ProgressBar get() = requireViewById(R.id.lock_progress)

/** Fades the view in, or out to gone. */
fun View.animateToVisibility(visible: Boolean) {
    // Cancelling first drops a fade-out still running, and its end action with it, so a fade-in
    // that follows is not hidden when the old animation would have finished.
    animate().cancel()
    if (visible) {
        // Alpha is reset to 0 only for a view not yet visible; a view caught mid-fade-out fades
        // back in from its current alpha.
        if (visibility != View.VISIBLE) {
            alpha = 0f
            visibility = View.VISIBLE
        }
        animate().alpha(1f).setDuration(200).start()
    } else if (visibility == View.VISIBLE) {
        animate().alpha(0f).setDuration(200).withEndAction { visibility = View.GONE }.start()
    }
}
