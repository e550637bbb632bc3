/*
 * Drives a PIN or pattern setup in three stages: stage 0 checks the current real-vault code, stage
 * 1 takes a new code, and stage 2 asks for it again before it is saved. attachView picks the
 * starting stage from config.verifyCurrent. onInputChanged routes each entry by the stage field,
 * which showCreate, showConfirm and resetToCreate move forward or back. Stage 0 results arrive
 * asynchronously from currentInputVerifier, and the save goes through pinActions.setPin; both
 * subscriptions are tracked in disposables. Events share the parameter map from
 * buildAnalyticsParams, and config.onDone receives the accepted code and input method.
 */
package unnamed

import com.galtetor.core.rewrite.redesign.PinStartsWithOtherException
import kotlin.collections.listOf
import kotlin.collections.mapOf
import kotlin.collections.plus
import unnamed.PinOutcome.CORRECT
import unnamed.PinOutcome.INCORRECT
import unnamed.LockType.PATTERN
import unnamed.LockType.PIN
import unnamed.DialogSource.RESET

/**
 * Presenter for setting/resetting PIN/pattern with confirmation and type switch
 */
class PinSetupPresenter(
        private val defaultType: LockType,
        private val pinActions: AccountPinSync,
        lockScreenSettings: LockPreferences,
        config: PinChangeDialog,
        private val analytics: AnalyticsDispatcher)
    : LockScreenPresenter<InputMethodConfirmView, PinChangeDialog>(lockScreenSettings, config) {

    /**
     * Current step: 0 verifies the current code, 1 takes a new code, 2 confirms it; onInputChanged
     * and onInputSubmitted branch on it.
     */
    private var stage = 0
    /**
     * Set only after the sync status arrives in attachView's verify branch, so stage 0 input
     * before then reads an uninitialized lateinit and throws.
     */
    private lateinit var currentInputVerifier: InputEntryHandler

    /**
     * Code accepted at stage 1, which stage 2 input must equal; empty until stage 1 accepts an
     * entry.
     */
    private var firstPin: String = ""

    override fun attachView(view: InputMethodConfirmView) {
        super.attachView(view)

        vaultType = config.vaultType
        inputMethod = defaultType

        // Without verifying the current code, the flow starts straight at stage 1 with the default
        // type.
        if (!config.verifyCurrent) {
            stage = 1
            applyInputMethod(inputMethod, false)
            view.setEnabledState(false)
            view.setToolbarVisible(true)
            view.setTitles(createTitle(PinMessage.CREATE, lockScreenSettings.lockType),
                    createTitle(PinMessage.CREATE_HINT, lockScreenSettings.lockType))

            if (config.allowPinTypeChange)
                switchInputType()
        } else {
            stage = 0
            view.setTitles(createTitle(PinMessage.CONFIRM_CURRENT, lockScreenSettings.lockType, DecoyMode.REAL), null)
            // The verifier depends on the sync status, so it and the input method are set only
            // after observeSyncStatus emits; the toolbar is hidden when the real PIN is already
            // synced.
            subscribeSingleTracked(pinActions.observeSyncStatus(), disposables) { pinSyncStatus ->
                currentInputVerifier = pinActions.createMorpheusSync(listOf(DecoyMode.REAL), pinSyncStatus)

                applyInputMethod(lockScreenSettings.lockType, false)
                view.setToolbarVisible(!pinSyncStatus.isRealPinSynced)
                view.setEnabledState(false)
            }
        }
    }

    /**
     * Returns to stage 1 after a mismatch or a failed save and clears the entry; firstPin is
     * overwritten by the next accepted code.
     */
    fun resetToCreate() {
        view?.showStep(createTitle(PinMessage.CREATE), createTitle(PinMessage.CREATE_HINT), false, false)

        view?.setToolbarVisible(true)
        view?.setEnabledState(false)
        if (config.allowPinTypeChange)
            switchInputType()
        view?.setForward(false)
        clearInput()
        stage = 1
    }

    fun verifyInput(input: String, isPartial: Boolean) {
        subscribeSingleTracked(
                currentInputVerifier.handleInput(lockScreenSettings.lockType, input, isPartial),
                disposables
        ) { result ->
            when {
                result.type == CORRECT -> {
                    analytics.dispatchEvent(LoginEvents.PIN_OPEN, buildAnalyticsParams())
                    showCreate()
                }
                // When the lock type disallows incomplete input, any result that is not CORRECT
                // counts as an error; otherwise only INCORRECT does, so partial entries stay
                // silent.
                result.type == INCORRECT || (lockScreenSettings.lockType.isIncompleteInputAllowed.not()) -> {
                    analytics.dispatchEvent(LoginEvents.PIN_ERROR, buildAnalyticsParams())
                    showTemporaryMessage(createTitle(PinMessage.INPUT_INCORRECT))
                }
            }
        }
    }

    fun showConfirm() {
        // Arriving from stage 1 this is true, so the new page starts without the error shown.
        val isErrorHidden = stage < 2
        animatePage(createTitle(PinMessage.CONFIRM), null, inputMethod, isErrorHidden)

        refreshView()

        view?.setToolbarVisible(true)
        view?.setEnabledState(false)
        stage = 2
    }

    fun showCreate() {
        // True only when leaving stage 0 after a correct current code.
        val isErrorHidden = stage < 1
        animatePage(createTitle(PinMessage.CREATE), createTitle(PinMessage.CREATE_HINT), inputMethod, isErrorHidden)
        view?.setToolbarVisible(true)
        view?.setEnabledState(false)
        if (config.allowPinTypeChange)
            switchInputType()
        stage = 1
    }

    /**
     * Shows a button offering the opposite type; if the source warns about type changes and the
     * target differs from the saved lock type, the view asks for confirmation first.
     */
    fun switchInputType() {
        val newInputType = if (inputMethod == PIN) PATTERN else PIN
        showActionButton(createTitle(PinMessage.SWITCH_INPUT_TYPE, newInputType)) {
            if (config.source.warnAboutTypeChange && newInputType != lockScreenSettings.lockType)
                view?.confirmInputMethod(inputMethod) { switchToOtherType() }
            else
                switchToOtherType()
        }
    }

    fun switchToOtherType() {
        val newInputType = if (inputMethod == PIN) PATTERN else PIN

        analytics.dispatchEvent(AnalyticsEvents.changePinType, buildAnalyticsParams() + mapOf("type" to newInputType.name, "from" to config.source.from))
        animatePage(
                createTitle(PinMessage.CREATE, newInputType),
                createTitle(PinMessage.CREATE_HINT, newInputType),
                newInputType,
                true,
                true,
                false
        )

        // Rebuilds the action button after the page change so a toggle stays on offer.
        switchInputType()
    }

    fun validateNewPin(input: String, vaultType: DecoyMode): PinMessage? {
        return when {
            // For example, "123" gives INPUT_TOO_SHORT, while a 4-character code equal to the
            // vault's existing password gives ERROR_NEW_PIN_IS_THE_SAME, but only when the current
            // code was verified.
            input.length < 4 -> PinMessage.INPUT_TOO_SHORT
            config.verifyCurrent && pinActions.isPasswordForVault(input, vaultType) -> PinMessage.ERROR_NEW_PIN_IS_THE_SAME
            else -> null
        }
    }

    /**
     * "undo count" falls back to 0 when no view is attached.
     */
    private fun buildAnalyticsParams() = mapOf(
            "type" to lockScreenSettings.lockType.name,
            "from" to config.source.from,
            "undo count" to (view?.getCurrentStep() ?: 0),
            "source" to "rewrite"
    )

    override fun onInputChanged(input: String) {
        super.onInputChanged(input)
        when (stage) {
            0 -> verifyInput(input, false)
            1 -> {
                // A rejected entry shows its message and stays at stage 1 without setting
                // firstPin.
                validateNewPin(input, config.vaultType)?.let {
                    showTemporaryMessage(createTitle(it))
                    return
                }

                firstPin = input
                showConfirm()
                if (config.source == RESET)
                    analytics.dispatchEvent(AnalyticsEvents.confirmPin, buildAnalyticsParams())
            }
            2 -> {
                // confirm pin

                if (input != firstPin) {
                    // A mismatch sends the user back to stage 1, so both the new code and its
                    // confirmation must be entered again.
                    analytics.dispatchEvent(AnalyticsEvents.createPinMismatch, buildAnalyticsParams())
                    showTemporaryMessage(createTitle(PinMessage.INPUT_MISMATCH, inputMethod))
                    resetToCreate()
                    return
                }

                // Input stays disabled during the save; only the error path turns it back on.
                view?.setInputEnabled(false)
                if (config.performPinActionsUpdate) {
                    view?.hideProgress()
                    subscribeCompletableTracked(
                            pinActions.setPin(input, inputMethod, config.vaultType),
                            disposables,
                            {
                                view?.showError()
                                view?.setInputEnabled(true)
                                if (isNetworkError(it)) {
                                    // Retry replays the same input; stage is still 2 and firstPin
                                    // is unchanged, so the match check passes and the save runs
                                    // again.
                                    setOnRetry { onInputChanged(input) }
                                } else {
                                    if (it is PinStartsWithOtherException)
                                        showTemporaryMessage(createTitle(PinMessage.ERROR_STARTS_WITH_REAL))
                                    else
                                        showTemporaryMessage(createTitle(PinMessage.ERROR_UPDATING_PIN))
                                    resetToCreate()
                                }
                            },
                            {
                                if(config.source == RESET) {
                                    // A completed reset records that the PIN was reset and clears
                                    // the fake-PIN flag.
                                    lockScreenSettings.isPinReset = true
                                    lockScreenSettings.isFakePin = false
                                }
                                analytics.dispatchEvent(config.source.pinSetEvent, buildAnalyticsParams())
                                config.onDone.invoke(input, inputMethod)
                            })
                } else {
                    // With no update requested, the code goes straight to onDone without calling
                    // setPin.
                    analytics.dispatchEvent(config.source.pinSetEvent, buildAnalyticsParams())
                    config.onDone.invoke(input, inputMethod)
                }
            }
        }
    }

    override fun onInputSubmitted(input: String) {
        super.onInputSubmitted(input)
        when (stage) {
            0 -> {
                // At stage 0 the entry is checked as partial when the current input method allows
                // incomplete input.
                verifyInput(input, inputMethod.isIncompleteInputAllowed)
                view?.setEnabledState(input.length >= 4)
            }
            // The forward control is enabled from 4 characters, the same minimum validateNewPin
            // enforces.
            1, 2 -> view?.setEnabledState(input.length >= 4)
        }
    }
}
