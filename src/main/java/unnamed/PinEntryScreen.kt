/*
 * Lock-screen view that lets a user create a PIN or pattern, optionally enter it a second time to
 * confirm it, and then hand it on through submitFinalEntry. Behaviour is split into four inner
 * State objects switched with setState: creation validates the entry with inputVerifier and keeps
 * it in firstEntry, confirmation compares a second entry against it, and two error states show a
 * message for five seconds before falling back to creation. errorMessage is the shared slot that
 * the failing paths fill before entering the input-invalid state, and the tracking callbacks
 * report confirms, mismatches and type changes. setInputType swaps the active input container
 * between PIN pad and pattern, and applyLayout positions the pin pad once layout sizes are known.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import com.galtetor.app.App
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

open class PinEntryScreen(
    context: Context,
    private val inputVerifier: LockScreenView.InputValidator = PinEntryScreen.DefaultPinVerifier(),
    @StringRes private val instructionsTextResId: Int? = null,
    private val needsConfirmation: Boolean = true,
    private val allowPinTypeChange: Boolean = true,
    lockScreenSettings: LockScreenSettings,
    lockType: LockType = lockScreenSettings.lockType,
    theme: LockScreenTheme,
    logoGrayscale: Int,
    private val trackConfirmPin: Function0<Unit>,
    private val trackPinMismatch: Function0<Unit>,
    private val trackChangePinType: Function1<LockType, Unit>
) : LockScreenView(
    context,
    logo = logoGrayscale,
    lockScreenSettings = App.eventLogger,
    lockType = lockType,
    theme = theme
) {

    /**
     * Message shown by InputInvalidErrorState; each path into that state must set it first,
     * because onEnter reads it with !!.
     */
    private var errorMessage: String? = null
    /**
     * First accepted entry, held between CreatePinState and ConfirmPinState for comparison;
     * cleared each time the creation state is entered.
     */
    private var firstEntry: String? = null

    /**
     * Derived from the active keypad's id rather than stored, so it follows whatever setInputType
     * last installed; an id that LockType.fromId cannot map falls back to PIN.
     */
    val lockType: LockType
        get() = LockType.fromId(lockInputContainer.getKeypad().id) ?: LockType.PIN

    /**
     * Runs before the state fields below are initialised, so it only wires views; the toggle click
     * flips the input type.
     */
    init {
        LockScreenViews.getTypeToggle(rootLayout).setOnClickListener { view -> onTypeToggleClicked(view) }
        LockScreenViews.getTitleView(rootLayout).visibility = View.GONE
        LockScreenViews.getMessageView(rootLayout).visibility = View.VISIBLE
    }

    /**
     * The four states are created once and reused, so each keeps its own fields, such as a pending
     * timer, across entries.
     */
    private val createPinState: PinEntryScreen.CreatePinState = CreatePinState()
    private val confirmPinState: PinEntryScreen.ConfirmPinState = ConfirmPinState()
    private val inputInvalidErrorState: PinEntryScreen.InputInvalidErrorState = InputInvalidErrorState()
    private val networkErrorState: PinEntryScreen.NetworkErrorState = NetworkErrorState()

    /**
     * Must stay after the state fields: Kotlin runs initialisers in textual order, and moving this
     * above them would pass a null createPinState.
     */
    init {
        setState(createPinState)
    }

    /**
     * Flipping the type returns to the creation state, whose onEnter clears firstEntry, so a
     * half-made entry is discarded; the new type is reported only after the switch.
     */
    private fun onTypeToggleClicked(view: View) {
        // Get the current input type
        val currentType = lockType
        // Toggle the input type
        val newType = if (currentType == LockType.PIN) LockType.PATTERN else LockType.PIN
        setInputType(newType)
        setState(createPinState)
        trackChangePinType.invoke(newType)
    }

    /**
     * Disabled shows the type toggle at 60% opacity and blocks clicks; the two error states pass
     * true and the creation state passes false.
     */
    private fun applyDisabled(disabled: Boolean) {
        val typeToggle = LockScreenViews.getTypeToggle(rootLayout)
        typeToggle.isEnabled = !disabled
        typeToggle.alpha = if (disabled) 0.6f else 1.0f
    }

    /**
     * showError and showInstructions both write the shared message view and clear the pin pad, so
     * they behave the same on screen.
     */
    override fun showError(error: CharSequence) {
        LockScreenViews.getMessageView(rootLayout).text = error
        LockScreenViews.getPinPadView(rootLayout).reset(true)
    }

    override fun showInstructions(instructions: CharSequence) {
        LockScreenViews.getMessageView(rootLayout).text = instructions
        LockScreenViews.getPinPadView(rootLayout).reset(true)
    }

    /**
     * Takes caller-supplied error text: stores it, clears and re-enables the input, then the
     * invalid-input state shows it for five seconds.
     */
    fun showErrorAndReset(errorString: String) {
        ViewUtils.setVisible(getProgressBar(rootLayout), false)
        errorMessage = errorString
        lockInputContainer.reset()
        lockInputContainer.isEnabled = true
        setState(inputInvalidErrorState)
    }

    /**
     * Hides the progress bar, re-enables input and enters NetworkErrorState, which shows a fixed
     * string resource rather than any caller text.
     */
    fun hideError() {
        getProgressBar(rootLayout).visibility = View.GONE
        lockInputContainer.isEnabled = true
        setState(networkErrorState)
    }

    /**
     * Replaces lockInputContainer with a new object, so the listener registration below must be
     * repeated each time or entries from the new input would go unheard.
     */
    override fun setInputType(inputType: LockType) {
        when (inputType) {
            LockType.PIN -> {
                // Initialize the PIN input
                lockInputContainer = PinPadController(
                    context,
                    LockScreenViews.getPinPadView(rootLayout),
                    false,
                    LockScreenViews.getKeypadView(rootLayout),
                    lockScreenSettings.isHideTouches
                )
                // Backspace is drawn only for PIN input; pattern input turns it off.
                LockScreenViews.getPinPadView(rootLayout).drawBackspace = true
            }
            LockType.PATTERN -> {
                // Initialize the Pattern input
                lockInputContainer = PatternInputContainer(
                    context, false, LockScreenViews.getKeypadView(rootLayout),
                    lockScreenSettings.isHideTouches
                )
                LockScreenViews.getPinPadView(rootLayout).drawBackspace = false
            }
        }

        // Receive entries from the new input
        lockInputContainer.setListener(this)
    }

    override fun applyLayout() {
        super.applyLayout()
        val pinPadContainer = LockScreenViews.getPinPadContainer(rootLayout)
        // Heights are only valid after layout; before that, the same calculation is deferred to
        // the first global layout pass.
        if (ViewCompat.isLaidOut(pinPadContainer)) {
            // A third of the free height goes above the pin pad container
            val avail: Int = LockScreenViews.getContentView(rootLayout).getHeight() - DensityUtils.dpToPx(
                context, 16
            ) - LockScreenViews.getMessageView(rootLayout).getHeight()
            // Example: content 900 px, dpToPx(16) giving 32 px and a 68 px message leave avail
            // 800, so unit is 266 after integer division and becomes the top margin.
            val unit: Int = avail / 3
            val params = LockScreenViews.getPinPadContainer(rootLayout).getLayoutParams() as FrameLayout.LayoutParams
            params.topMargin = unit
            LockScreenViews.getPinPadContainer(rootLayout).setLayoutParams(params)
            // The pad view's content top goes two units plus the container height down, e.g. 532 +
            // 400 = 932 for a 400 px container.
            LockScreenViews.getPinPadView(rootLayout).contentBounds
                .top = (unit * 2 + LockScreenViews.getPinPadContainer(rootLayout).getHeight()).toFloat()
        } else {
            pinPadContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    public override fun onGlobalLayout() {
                        // Removed first so the listener runs once, not on every later layout pass.
                        pinPadContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        val avail: Int =
                            LockScreenViews.getContentView(rootLayout).getHeight() - DensityUtils.dpToPx(
                                context, 16
                            ) - LockScreenViews.getMessageView(rootLayout).getHeight()
                        val unit: Int = avail / 3
                        val params =
                            LockScreenViews.getPinPadContainer(rootLayout).getLayoutParams() as FrameLayout.LayoutParams
                        params.topMargin = unit
                        LockScreenViews.getPinPadContainer(rootLayout).setLayoutParams(params)
                        LockScreenViews.getPinPadView(rootLayout).contentBounds
                            .top = (unit * 2 + LockScreenViews.getPinPadContainer(rootLayout).getHeight()).toFloat()
                    }
                })
        }
    }

    /**
     * Accepts any input of four or more characters; only the length is checked, not the content.
     */
    open class DefaultPinVerifier : LockScreenView.InputValidator {
        public override fun verify(
            context: Context,
            lockType: LockType2,
            input: String,
            partialEntry: Boolean
        ): Single<LockScreenView.InputValidator.ValidationResult> {
            // Example: "123" fails with a message built from the lock type's name string and a
            // quantity string for 4; "1234" succeeds.
            if (input.length < 4) {
                return Single.just(
                    LockScreenView.InputValidator.ValidationResult.fail(
                        ContextUtils.getStringRes(
                            context, StringResources.stringId20, ContextUtils.getStringRes(
                                context, lockType.string
                            ), ContextUtils.getQuantityStringRes(
                                context, lockType.component, 4, 4
                            )
                        )
                    )
                )
            }
            return Single.just(LockScreenView.InputValidator.ValidationResult.success())
        }
    }

    /**
     * Second step, in which the user repeats the entry made in CreatePinState.
     */
    inner class ConfirmPinState : LockScreenView.State() {
        public override fun onEnter() {
            LockScreenViews.getPinPadView(rootLayout).drawDotHints = false
            LockScreenViews.getPinPadView(rootLayout).reset(true)
            showInstructions(buildMessage(StringResources.stringId08))
            // The toggle is hidden here so the input type cannot change between the two entries.
            ViewUtils.setVisible(LockScreenViews.getTypeToggle(rootLayout), false)
        }

        public override fun onEntryRemoved(entireEntry: String) {
            // Here: we track anytime they are changing the pin

            trackConfirmPin.invoke()
            // Copied to a local so the null check and the comparison see the same value.
            val localFirstEntry = firstEntry
            // A match hands the entry on as final; a mismatch or a missing first entry leads to
            // the invalid-input state with the mismatch message.
            if (localFirstEntry != null && localFirstEntry.contentEquals(entireEntry)) {
                submitFinalEntry(entireEntry)
            } else {
                trackPinMismatch.invoke()
                lockInputContainer.reset()
                errorMessage = buildMessage(StringResources.stringId18)
                setState(inputInvalidErrorState)
                submitEntry(entireEntry)
            }
        }

        /**
         * Reading this property has a side effect: each read switches back to the creation state
         * and reports true.
         */
        public override val isSatisfied: Boolean get() {
            setState(createPinState)
            return true
        }

        public override val stateName: String
            get() {
                return "CONFIRM_PIN_STATE"
            }
    }

    /**
     * First step, and the state that every error path falls back to.
     */
    inner class CreatePinState : LockScreenView.State() {
        public override fun onEnter() {
            var pinPadView = LockScreenViews.getPinPadView(rootLayout)
            // Dot hints need the pad to be laid out; otherwise they are set on the first layout
            // pass by a one-shot listener.
            if (ViewCompat.isLaidOut(pinPadView)) {
                // Dot hints are shown only for PIN input.
                LockScreenViews.getPinPadView(rootLayout).drawDotHints = lockType == LockType.PIN
                LockScreenViews.getPinPadView(rootLayout).reset(true)
            } else {
                pinPadView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        public override fun onGlobalLayout() {
                            pinPadView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                            LockScreenViews.getPinPadView(rootLayout).drawDotHints = lockType == LockType.PIN
                            LockScreenViews.getPinPadView(rootLayout).reset(true)
                        }
                    })
            }
            applyDisabled(false)
            // A caller-supplied instructions resource replaces the default text.
            if (instructionsTextResId == null) showInstructions(buildMessage(StringResources.stringId09)) else showInstructions(
                buildMessage(instructionsTextResId!!)
            )
            // We only allow switching pin types during the initial part (not the confirm part)
            firstEntry = null
            var typeToggle = LockScreenViews.getTypeToggle(rootLayout)
            ViewUtils.setVisible(typeToggle, allowPinTypeChange)
            // The toggle shows the icon of the type it would switch to.
            typeToggle.setImageResource(if (lockType == LockType.PIN) LockType2.PATTERN.icon else LockType2.PIN.icon)
        }

        public override fun onEntryRemoved(entireEntry: String) {
            // An empty entry is ignored and leaves the state unchanged.
            if (entireEntry.length == 0) {
                return
            }
            // Verification runs synchronously through blockingGet, so the state change below
            // happens within this call.
            val result = inputVerifier.verify(
                context, lockInputContainer.getKeypad(), entireEntry
            )
                .blockingGet()
            // Compared by equality with a fresh success() value, so ValidationResult's equals
            // decides this branch.
            if (result == LockScreenView.InputValidator.ValidationResult.success()) {
                firstEntry = entireEntry
                lockInputContainer.reset()
                // Without confirmation the entry is final at once; only PIN input also clears the
                // pad view first.
                if (needsConfirmation) {
                    setState(confirmPinState)
                } else {
                    if (lockType == LockType.PIN) {
                        LockScreenViews.getPinPadView(rootLayout).reset(true)
                    }
                    submitFinalEntry(entireEntry)
                }
            } else {
                // The verifier's failure text becomes the message that the invalid-input state
                // shows.
                errorMessage = result.instructions
                lockInputContainer.reset()
                setState(inputInvalidErrorState)
            }
        }

        public override val stateName: String
            get() {
                return "CREATE_PIN_STATE"
            }
    }

    inner class InputInvalidErrorState : LockScreenView.State() {
        /**
         * Pending five-second return to creation; disposed on any earlier exit.
         */
        private var timeoutTimer: Disposable? = null

        public override fun onEnter() {
            if (allowPinTypeChange) applyDisabled(true)
            // After 5000 ms on the main thread the state reverts to creation by itself.
            timeoutTimer = runDelayed(
                5000,
                TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread(),
                {
                    cancelTimer()
                    setState(createPinState)
                })
            // The background animates over 250 ms; cancelTimer reverses it, so every exit path
            // goes through cancelTimer.
            background.startTransition(250)
            showError(errorMessage!!)
        }

        /**
         * Shared by the timer, onCancel and isSatisfied: undoes the background transition and
         * stops the timer so it cannot fire after the state is left.
         */
        private fun cancelTimer() {
            background.reverseTransition(250)
            if (timeoutTimer != null) {
                timeoutTimer!!.dispose()
            }
        }

        public override fun onCancel() {
            cancelTimer()
            setState(createPinState)
        }

        /**
         * As in ConfirmPinState, reading this leaves the error early and returns to creation.
         */
        public override val isSatisfied: Boolean get() {
            cancelTimer()
            setState(createPinState)
            return true
        }

        public override val stateName: String
            get() {
                return "INPUT_INVALID_ERROR_STATE"
            }
    }

    /**
     * Same timing and background handling as InputInvalidErrorState, but with a fixed message
     * instead of errorMessage.
     */
    inner class NetworkErrorState : LockScreenView.State() {
        private var timeoutTimer: Disposable? = null

        public override fun onEnter() {
            if (allowPinTypeChange) applyDisabled(true)
            timeoutTimer = runDelayed(
                5000,
                TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread(),
                {
                    cancelTimer()
                    setState(createPinState)
                })
            background.startTransition(250)
            // The text comes from a string resource, so errorMessage is not read here.
            showError(context.getString(StringResources.stringId16))
        }

        private fun cancelTimer() {
            background.reverseTransition(250)
            if (timeoutTimer != null) {
                timeoutTimer!!.dispose()
            }
        }

        public override fun onCancel() {
            cancelTimer()
            setState(createPinState)
        }

        public override val isSatisfied: Boolean get() {
            cancelTimer()
            setState(createPinState)
            return true
        }

        public override val stateName: String
            get() {
                return "NETWORK_ERROR_STATE"
            }
    }
}
