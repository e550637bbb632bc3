/*
 * Abstract base for an input view: subclasses build the main and overlay views and handle enable,
 * visibility, color, animation, style and reset calls, while the dispatch methods pass typed text,
 * pasted text and clears to the listener.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseInputView {

    /**
     * While this is null, the three dispatch methods do nothing.
     */
    var listener: TextInputListener? = null

    var maxLength: Int = 0

    fun dispatchInput(input: String) {
        listener?.onInputChanged(input)
    }

    /**
     * Pasted text goes to the listener as a submission, not as a change.
     */
    fun dispatchPaste(input: String) {
        listener?.onInputSubmitted(input)
    }

    fun dispatchClear() {
        listener?.onReset()
    }

    abstract fun createView(layoutInflater: LayoutInflater, parent: ViewGroup): View

    abstract fun createOverlayView(layoutInflater: LayoutInflater, parent: ViewGroup): View

    abstract fun setEnabled(isEnabled: Boolean)

    abstract fun setInputVisible(isInputVisible: Boolean)

    abstract fun setLogoVisible(isLogoVisible: Boolean)

    abstract fun setColor(color: Int, isFinal: Boolean)

    abstract fun setAnimationDuration(duration: Long)

    abstract fun reset()

    abstract fun applyStyle(style: LockStyle)

    open fun onEnabledChanged(isEnabled: Boolean) {
        // override if necessary
    }

    open fun onVisibilityChanged(isVisible: Boolean) {
        // override if necessary
    }

}
