/*
 * Abstract lock screen that inflates its own root layout, paints a gradient background, and picks
 * a PIN or pattern input container. The container reports input to this class, which updates the
 * pin view and forwards each event to the current State; subclasses switch states with setState
 * and report entries to callback. Init order matters: applyLayout and setInputType must run before
 * the title is built, because buildMessage reads lockInputContainer. Keypad placement is computed
 * from measured heights, immediately if laid out or else in a one-shot global layout listener.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.TransitionDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.CircleRevealFrameLayout
import io.reactivex.Single

/**
 * If the stored lock type id maps to no LockType, PIN is used.
 */
abstract class LockScreenView(
    val context: Context,
    containerView: ViewGroup? = null,
    @param:DrawableRes private val logo: Int,
    val lockScreenSettings: PinPreferences,
    lockType: LockType = LockType.fromId(lockScreenSettings.lockType.id) ?: LockType.PIN,
    private val theme: Theme = Theme.DEFAULT
) : View.OnKeyListener, LockInputContainer.Listener {

    /**
     * Added to the computed content top; this class never reassigns it, so the offset is 0.
     */
    private var verticalOffset = 0

    /**
     * Inner so states can reach the enclosing screen; every listener callback defaults to doing
     * nothing, and isSatisfied defaults to false, which lets the back key reach callback.
     */
    abstract inner class State : LockInputContainer.Listener {

        abstract val stateName: String

        override fun toString(): String {
            return "<State " + stateName + ">"
        }

        abstract fun onEnter()

        open fun onAttach() {}

        open val isSatisfied: Boolean
            get() = false

        override fun onStart() {}

        override fun onCleared() {}

        override fun onEntryAdded(entireEntry: String) {}

        override fun onEntryRemoved(entireEntry: String) {}

        override fun onCancel() {}
    }

    /**
     * Inflated with attachToRoot false, so the caller must add rootView to a parent itself.
     */
    val rootView: CircleRevealFrameLayout = LayoutInflater.from(context)
        .inflate(LayoutResources.lockScreen, containerView, false) as CircleRevealFrameLayout
    val rootLayout = rootView
    /**
     * Starts as a no-op, so events before a real listener is set are dropped.
     */
    var callback: LockListener = NoOpLockListener()
    lateinit var background: TransitionDrawable

    init {
        // A click listener makes the root clickable so touches stop here; focus in touch mode lets
        // onKey receive the back key.
        rootLayout.setOnClickListener({ })
        rootLayout.isFocusableInTouchMode = true
        rootLayout.requestFocus()
        rootLayout.setOnKeyListener(this)

        LockScreenViews.logo(rootLayout).visibility = View.VISIBLE
        LockScreenViews.alternateIcon(rootLayout).visibility = View.GONE
        applyLayout()
        setInputType(lockType)

        // Must follow setInputType: buildMessage reads lockInputContainer, which is uninitialized
        // until then.
        LockScreenViews.title(rootLayout).text = buildMessage(StringResources.lockScreenPrompt)
    }

    open fun showError(error: CharSequence) {
        LockScreenViews.pinView(rootLayout).showError(error)
    }

    open fun showInstructions(instructions: CharSequence) {
        LockScreenViews.pinView(rootLayout).showInstructions(instructions)
    }

    open fun showInput() {
        LockScreenFrameViews.inputLayout(rootLayout).visibility = View.VISIBLE
        // Shows the input area but leaves the container disabled.
        lockInputContainer.isEnabled = false
    }

    lateinit var lockInputContainer: LockInputContainer<out View>

    var currentState: State? = null
    private lateinit var nextState: State

    /**
     * The outgoing state gets onAttach, then the new one onEnter; currentState changes only
     * afterwards, so events during onEnter still reach the old state.
     */
    @Synchronized
    fun setState(nextState: State) {
        this.nextState = nextState

        val prev = currentState
        prev?.onAttach()

        nextState.onEnter()

        currentState = this.nextState
    }

    /**
     * Each forwarding method updates the pin view first; with no current state only the view
     * changes.
     */
    override fun onStart() {
        LockScreenViews.pinView(rootLayout).deleteDigit()
        currentState?.onStart()
    }

    override fun onCleared() {
        LockScreenViews.pinView(rootLayout).clearDigits()
        currentState?.onCleared()
    }

    override fun onEntryAdded(entireEntry: String) {
        LockScreenViews.pinView(rootLayout).reset()
        // The pin view is reset and given a fixed '0', not the typed character.
        LockScreenViews.pinView(rootLayout).appendDigit('0')
        currentState?.onEntryAdded(entireEntry)
    }

    override fun onEntryRemoved(entireEntry: String) {
        currentState?.onEntryRemoved(entireEntry)
    }

    override fun onCancel() {
        currentState?.onCancel()
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Acts only on an uncanceled ACTION_UP of back; the key is consumed even when callback is
        // skipped. With no state, isSatisfied != true holds, so callback is notified.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && !event.isCanceled) {
            if (currentState?.isSatisfied != true)
                callback.onBackPressed()
            return true
        }
        return false
    }

    fun buildMessage(@StringRes resource: Int): String {
        // The keypad's label string fills the resource's format argument.
        return context.getString(resource, context.getString(lockInputContainer.getKeypad().string))
    }

    fun submitEntry(password: String) {
        callback.onEntry(password)
    }

    fun submitFinalEntry(password: String) {
        callback.onFinalEntry(password)
    }

    private fun setBackgroundDrawable(drawable: Drawable) {
        // Two layers, gradient then solid background colour; kept in background so a transition
        // between them can be run later.
        background = TransitionDrawable(arrayOf(drawable, ColorDrawable(ContextCompat.getColor(context, ColorResources.lockScreenBackground))))
        LockScreenFrameViews.backgroundView(rootLayout).background = background
    }

    open fun setInputType(inputType: LockType) {
        // Only PIN draws a backspace in the pin view; both containers take the hide-touches
        // preference.
        when (inputType) {
            LockType.PIN -> {
                lockInputContainer = PinPadController(
                    context,
                    LockScreenViews.pinView(rootLayout),
                    false,
                    LockScreenViews.getKeypadView(rootLayout),
                    lockScreenSettings.isHideTouches
                )
                LockScreenViews.pinView(rootLayout).drawBackspace = true
            }
            LockType.PATTERN -> {
                lockInputContainer = PatternInputContainer(
                    context,
                    false,
                    LockScreenViews.getKeypadView(rootLayout),
                    lockScreenSettings.isHideTouches
                )
                LockScreenViews.pinView(rootLayout).drawBackspace = false
            }
        }
        // Routes container events through this class's forwarding methods.
        lockInputContainer.setListener(this)
    }

    open fun applyLayout() {
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            theme.colorGradient(rootLayout.context)
        )
        setBackgroundDrawable(gradientDrawable)

        // Re-calculate the top of the keypad based on the vertical center line
        // in order for the pin keyboard to look balanced.
        val frameContainer = LockScreenViews.frameContainer(rootLayout)

        // Example: container 1000, logo 200, offset 0 gives top 500-100 = 400 and bottom
        // 400+200+(1000-600)/2 = 800, midway between the logo's bottom at 600 and the container's
        // bottom.
        fun calculateContentTop(): Int {
            return (LockScreenViews.contentContainer(rootLayout).height / 2 - LockScreenViews.logo(rootLayout).height / 2
                    + verticalOffset)
        }
        fun calculateContentBottom(contentTop: Int): Int {
            return contentTop + LockScreenViews.logo(rootLayout).height + (LockScreenViews.contentContainer(rootLayout).height -
                    (LockScreenViews.logo(rootLayout).height + contentTop)) / 2
        }

        // Before layout the heights are 0, so the computation waits for the first global layout.
        if (ViewCompat.isLaidOut(frameContainer)) {
            val contentTop = calculateContentTop()
            val contentBottom = calculateContentBottom(contentTop)
            LockScreenViews.pinView(rootLayout).contentBounds.top = contentBottom.toFloat()
        } else {
            // We need to wait for the initial layout to have occured before we
            // can calculate the positions.
            frameContainer.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(frameContainer, this))
        }

        LockScreenViews.logo(rootLayout).setImageResource(logo)
    }

    /**
     * Unregisters itself first so it runs once, then repeats the same top and bottom computation.
     */
    class GlobalLayoutListener(private val view: View, private val lockScreenView: LockScreenView)
        : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Calculate initial offset
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)

            fun calculateContentTop(): Int {
                return (LockScreenViews.contentContainer(lockScreenView.rootLayout).height / 2 - LockScreenViews.logo(lockScreenView.rootLayout).height / 2
                        + lockScreenView.verticalOffset)
            }
            fun calculateContentBottom(contentTop: Int): Int {
                return contentTop + LockScreenViews.logo(lockScreenView.rootLayout).height + (LockScreenViews.contentContainer(lockScreenView.rootLayout).height -
                        (LockScreenViews.logo(lockScreenView.rootLayout).height + contentTop)) / 2
            }

            val contentTop = calculateContentTop()
            val contentBottom = calculateContentBottom(contentTop)
            LockScreenViews.pinView(lockScreenView.rootLayout).contentBounds.top = contentBottom.toFloat()
        }
    }

    /**
     * onEntry is optional; onFinalEntry and onBackPressed must be implemented.
     */
    interface LockListener {
        fun onEntry(entry: String) {}

        fun onFinalEntry(entry: String)

        fun onBackPressed()
    }

    interface InputValidator {
        /**
         * Equality compares only code, ignoring instructions. Codes: 2 success, 3 failure, 0
         * cancelled, 1 accountFailure.
         */
        class ValidationResult private constructor(private val code: Int, val instructions: String?) {

            override fun equals(other: Any?): Boolean {
                return other is ValidationResult && code == other.code
            }

            companion object {
                val primary: ValidationResult
                    get() = PRIMARY

                val secondary: ValidationResult
                    get() = TWO

                val zero: ValidationResult
                    get() = ZERO

                val three: ValidationResult
                    get() = THREE

                private val PRIMARY = create(null)
                private val ZERO = createZero(null)
                private val TWO = createSecondary(null)
                private val THREE = createThree(null)

                fun success(): ValidationResult = secondary

                fun failure(): ValidationResult = three

                fun cancelled(): ValidationResult = zero

                fun accountFailure(): ValidationResult = primary

                /**
                 * A new code-3 result carrying instructions; it equals failure() because
                 * instructions are ignored.
                 */
                fun fail(instructions: String?): ValidationResult = createThree(instructions)

                fun create(instructions: String?): ValidationResult {
                    return ValidationResult(1, instructions)
                }

                fun createSecondary(instructions: String?): ValidationResult {
                    return ValidationResult(2, instructions)
                }

                fun createZero(instructions: String?): ValidationResult {
                    return ValidationResult(0, instructions)
                }

                fun createThree(instructions: String?): ValidationResult {
                    return ValidationResult(3, instructions)
                }
            }
        }

        /**
         * Returns the result asynchronously; partialEntry defaults to false.
         */
        fun verify(
            context: Context,
            lockType: LockType2,
            input: String,
            partialEntry: Boolean = false
        ): Single<ValidationResult>
    }

    /**
     * Default callback that ignores every event.
     */
    private class NoOpLockListener : LockListener {
        override fun onEntry(entry: String) {}

        override fun onFinalEntry(entry: String) {}

        override fun onBackPressed() {}
    }
}
