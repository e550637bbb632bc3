/*
 * View helpers for visiting children, reading window and screen coordinates, running a one-shot
 * detach callback, focusing an EditText with the soft keyboard, and setting theme-aware text
 * colors; each is an independent extension with no shared state.
 */
package unnamed

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

fun ViewGroup.forEachChild(block: (View) -> Unit) {
    (0 until childCount).forEach {
        val child = getChildAt(it)
        block(child)
    }
}
fun View.locationInWindow(): IntArray {
    // Element 0 receives x and element 1 receives y.
    val location = IntArray(2)
    getLocationInWindow(location)
    return location
}
fun View.locationOnScreen(): IntArray {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return location
}

/**
 * Index 0 is the left drawable, not the relative start one.
 */
fun Button.startCompoundDrawable(): Drawable? = compoundDrawables[0]

/**
 * Executes [action] when [this] View is detached from the window.
 */
fun View.runOnDetach(action: () -> Unit) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewDetachedFromWindow(v: View) {
            action()
            // Removing the listener means action runs at most once, on the first detach.
            removeOnAttachStateChangeListener(this)
        }
        override fun onViewAttachedToWindow(v: View) {}
    })
}

fun EditText.requestFocusAndShowKeyboard() {
    if (requestFocus()) {
        // Posting runs the keyboard request on a later UI-thread turn; nothing happens if focus
        // was refused.
        post { showKeyboard(this) }
    }
}

private fun showKeyboard(text: EditText) {
    text.context.getInputMethodManager().showSoftInput(text, 0)
}

fun TextView.setTextColorFromResource(resourceId: Int, activity: Activity) {
    setTextColor(ResourcesCompat.getColor(resources, resourceId, activity.theme))
}
