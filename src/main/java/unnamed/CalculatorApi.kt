package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets

/**
 * A secret door: a disguise screen (the calculator, the scanner overlay) laid over a container,
 * at app launch or as a tutorial in the settings. Subclasses build the view; this class attaches
 * and removes it, passes on insets and back presses, and tells the host when the door is closed,
 * enabled (a long press on its logo, which also ends a tutorial) or finished.
 */
abstract class CalculatorApi {
    private var container: ViewGroup? = null
    private var view: View? = null
    private var insets: Insets? = null
    private var onCloseListener: (() -> Unit)? = null
    private var onEnableListener: (() -> Unit)? = null
    private var onLightStatusOn: (() -> Unit)? = null
    private var onLightStatusOff: (() -> Unit)? = null
    private var onFinish: (() -> Unit)? = null

    /** Runs when the door is opened through its logo. */
    protected val onDismissed: (() -> Unit)? get() = onEnableListener

    protected abstract fun createView(inflater: LayoutInflater): View

    abstract fun getLogoView(): View

    protected open fun applyWindowInsets(insets: Insets) {}

    /** Called once the view is on screen. */
    open fun onResume() {}

    /** A back press; by default it closes the door. */
    open fun onPause() = onClose()

    protected fun onClose() {
        onCloseListener?.invoke()
        onFinish?.invoke()
    }

    protected fun completionCallback(): (() -> Unit)? = onEnableListener

    protected fun buttonClickAction(): () -> Unit = { onClose() }

    fun setOnCloseListener(listener: () -> Unit) { onCloseListener = listener }

    fun setOnEnableListener(listener: () -> Unit) { onEnableListener = listener }

    fun setOnLightStatusOn(listener: () -> Unit) { onLightStatusOn = listener }

    fun setOnLightStatusOff(listener: () -> Unit) { onLightStatusOff = listener }

    fun setOnFinish(listener: () -> Unit) { onFinish = listener }

    /** Adds the door's view to [container]; with [animate] it fades in. */
    fun show(container: ViewGroup, inflater: LayoutInflater, animate: Boolean = false) {
        val view = createView(inflater)
        this.container = container
        this.view = view
        container.addView(view)
        getLogoView().setOnLongClickListener {
            dismiss(onDismissed)
            true
        }
        insets?.let(::applyWindowInsets)
        onLightStatusOn?.invoke()
        if (animate) {
            view.alpha = 0f
            view.animate().alpha(1f).start()
        }
        onResume()
    }

    fun attach(container: ViewGroup, inflater: LayoutInflater) = show(container, inflater)

    /** Kept for a view shown later; passed on at once when the view is up. */
    fun applyInsets(insets: Insets) {
        this.insets = insets
        if (view != null) applyWindowInsets(insets)
    }

    fun handleBack() = onPause()

    /** Removes the view (if shown), then runs [onComplete]. */
    open fun dismiss(onComplete: (() -> Unit)? = null) {
        view?.let { container?.removeView(it) }
        view = null
        container = null
        onLightStatusOff?.invoke()
        onComplete?.invoke()
    }
}
