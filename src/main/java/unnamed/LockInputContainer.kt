package unnamed

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewStub
import android.widget.ViewFlipper

/**
 * Creates an interface to an input box used for a full screen lock.
 */
abstract class LockInputContainer<out T : View>(
        protected val context: Context,
        protected val isConfiguring: Boolean,
        val flipperIndex: Int,
        viewFlipper: ViewFlipper
) {
    val view: T

    var inputCount = 0
        protected set

    var isEnabled = true

    var resettingPin = false

    /**
     * The stub is inflated first so currentView is the real view, not the ViewStub. The cast is
     * unchecked, so T must match the child's layout.
     */
    init {
        val flipperChild = viewFlipper.getChildAt(flipperIndex)
        if (flipperChild is ViewStub) {
            flipperChild.inflate()
        }
        viewFlipper.displayedChild = flipperIndex
        @Suppress("UNCHECKED_CAST")
        view = viewFlipper.currentView as T
    }

    abstract fun getKeypad(): LockType2

    /**
     * Starts as a no-op so callbacks can be invoked without null checks.
     */
    protected var currentListener: Listener = NoOpListener()
    protected val listener: Listener
        get() = currentListener

    interface Listener {
        fun onStart()
        fun onCleared()
        fun onEntryAdded(entireEntry: String)
        fun onEntryRemoved(entireEntry: String)
        fun onCancel()
    }

    /**
     * Get the absolute location of the last touch down event.
     */
    abstract fun getTouchPoint(): Point?

    /**
     * Clear the input from the [Keypad]
     */
    abstract fun clear()

    /**
     * After clearing any state on the keypad, callback listeners can also clear state by calling onCleared().
     */
    fun reset() {
        // Keypad state is cleared before listeners are told, so they see the empty input.
        clear()
        listener.onCleared()
    }

    /**
     * Passing null reverts to a no-op listener; an existing no-op is kept rather than replaced.
     */
    fun setListener(listener: Listener?) {
        when {
            listener != null -> currentListener = listener
            currentListener !is NoOpListener -> currentListener = NoOpListener()
        }
    }

    protected class NoOpListener : Listener {
        override fun onStart() {
            // Do nothing.
        }

        override fun onCleared() {
            // Do nothing.
        }

        override fun onEntryAdded(entireEntry: String) {
            // Do nothing.
        }

        override fun onEntryRemoved(entireEntry: String) {
            // Do nothing.
        }

        override fun onCancel() {
            // Do nothing.
        }
    }
}
