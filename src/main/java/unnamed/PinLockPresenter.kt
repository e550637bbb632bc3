/*
 * Drives a PIN/pattern lock screen. On attach it resumes any lockout still running according to
 * the stored unlockTime. It then waits for the sync status to build the input verifier and chooses
 * between a PIN prompt, the showError2 state and biometric unlock. Typed and submitted input goes
 * through processInput. A correct entry resets the try counter and calls config.onUnlock. The
 * third and every later wrong entry stores lockTime/unlockTime and starts a one-second countdown
 * that blocks input until it ends. A separate reset flow sends and verifies a code through
 * AccountApiClient and records progress in resetPending.
 */
package unnamed

import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class PinLockPresenter(
        lockScreenSettings: LockScreenSettings,
        config: PinUnlockScreen,
        private val pinActions: AccountPinSync,
        private val biometricManager: BiometricHelper,
        private val accountApiActions: AccountApiClient,
        private val analytics: Analytics
) : LockScreenPresenter<PinLockView, PinUnlockScreen>(lockScreenSettings, config) {

    /**
     * Assigned only in the sync-status callback in attachView. processInput reads it, so input
     * arriving before that callback would throw UninitializedPropertyAccessException.
     */
    private lateinit var inputVerifier: InputEntryHandler
    /**
     * Stays PIN until the sync callback copies lockScreenSettings.lockType.
     */
    private var mode: LockType = LockType.PIN
    /**
     * While true, typed and submitted input is ignored; showLockout and a lockout resumed on attach
     * set it, and unlockInput clears it.
     */
    private var lockedOut = false

    override fun attachView(view: PinLockView) {
        super.attachView(view)

        val now = System.currentTimeMillis()
        val inLockout = now < lockScreenSettings.unlockTime
        if (inLockout) {
            // Example: lockTime 0 and unlockTime 40 000 ms with now 12 500 ms give total 40 and
            // remaining 27 + 1 = 28. The +1 offsets integer truncation, so the countdown never
            // finishes before unlockTime.
            val totalSeconds = ((lockScreenSettings.unlockTime - lockScreenSettings.lockTime) / 1000).toInt()
            val remainingSeconds = ((lockScreenSettings.unlockTime - now) / 1000).toInt() + 1
            view.showLockTimer(lockTimeSeconds = totalSeconds, secondsLeft = remainingSeconds, animate = false)
            lockedOut = true
            startLockout(remainingSeconds)
        }

        subscribeSingleTracked(pinActions.observeSyncStatus(), disposables) { status ->
            inputVerifier = pinActions.createMorpheusSync(config.vaultTypes, status)
            mode = lockScreenSettings.lockType
            inputMethod = mode
            view.showInputMethod(mode, lockScreenSettings.isHideTouches)
            view.setEnabledState(false)
            view.setToolbarVisible(false)
            // When the real PIN is not synced, the toolbar is shown and input stays disabled. The
            // titles depend on whether a PIN already exists.
            if (!status.isRealPinSynced) {
                view.setToolbarVisible(true)
                view.setEnabledState(false)
                if (pinActions.hasPin()) {
                    view.setTitles(createTitle(PinMessage.PIN_CHANGED), createTitle(PinMessage.PIN_CHANGED_HINT))
                } else {
                    view.setTitles(createTitle(PinMessage.ENTER_PIN), null)
                }
            } else if (lockScreenSettings.isFakePin) {
                view.showError2()
            } else if (lockScreenSettings.isFingerPin && !inLockout) {
                startBiometric()
            }
        }
    }

    fun startLockout(lockoutSeconds: Int) {
        // intervalRange emits ticks 0..n−1, the first after one second. With n = 10, tick 0 shows
        // 9 left and tick 9 shows 0, which unlocks input. With n = 0 nothing is emitted, so input
        // stays locked.
        subscribeObservableNextTracked(
                Observable.intervalRange(0, lockoutSeconds.toLong(), 1000, 1000, TimeUnit.MILLISECONDS),
                disposables
        ) { tick ->
            val remainingTime = lockoutSeconds - tick.toInt() - 1
            view?.updateLockTimer(lockoutSeconds, remainingTime)
            if (remainingTime == 0) {
                unlockInput()
                if (lockScreenSettings.isFingerPin) {
                    startBiometric()
                }
            }
        }
    }

    /**
     * The view is hidden while the prompt is up. On success the try counter resets and the REAL
     * vault is opened with an empty entry. An unrecoverable error turns isFingerPin off in the
     * settings, so later attaches skip biometrics. The third callback only shows the view again.
     */
    fun startBiometric() {
        view?.setVisible(false)
        biometricManager.authenticateForDecryption({
            analytics.trackEvent(LoginEvents.PIN_OPEN,
                    "type" to lockScreenSettings.lockType.name,
                    "unlock attempts" to lockScreenSettings.numberOfTries,
                    "from" to config.from,
                    "biometric" to true,
                    "source" to "rewrite"
            )
            lockScreenSettings.numberOfTries = 0
            config.onUnlock.invoke("", VaultType.REAL)
        }, {
            view?.showInputError(it, lockScreenSettings.lockType)
            view?.setIndicatorVisible(it.isRecoverable)
            view?.setVisible(true)
            if (!it.isRecoverable) {
                lockScreenSettings.isFingerPin = false
                analytics.trackEvent(AnalyticsEvents.settingsFingerPinOff,
                        "from" to config.from,
                        "reason" to it.name)
            }
        }, {
            view?.setIndicatorVisible(true)
            view?.setVisible(true)
        })
    }

    // Doubles with each failed attempt after the second, capped at 32 times the base duration
    fun lockoutDurationFor(incorrectEntryCount: Int): Int {
        // Examples with base 10: 3 failures give 2¹ → 20 s, 4 give 40 s, and 7 or more give 2⁵ →
        // 320 s. With DebugFlags enabled the base is 2.
        val durationMultiplier = 2.0.pow(min(incorrectEntryCount - 2, 5)).toInt()
        return (if (DebugFlags.isEnabled()) 2 else 10) * durationMultiplier
    }

    fun showLockout(lockDurationSeconds: Int) {
        // Set at once, so input is ignored during the message animation, before the countdown
        // starts in its callback.
        lockedOut = true
        view?.setInputEnabled(false)
        view?.showMessage(createTitle(PinMessage.INPUT_INCORRECT)) {
            view?.showLockTimer(lockDurationSeconds, lockDurationSeconds, true)
            startLockout(lockDurationSeconds)
        }
        view?.showProgress()
    }

    fun onBiometricRetry() {
        startBiometric()
    }

    fun validateLength(value: String) {
        view?.setInputEnabled2(value.length >= 4)
    }

    /**
     * Marks a reset as pending in the shared settings; verifyResetCode or onResetCancelled clear
     * it.
     */
    fun onForgotPinClicked() {
        view?.showFingerprintPrompt()
        view?.showError2()
        view?.setInputEnabled2(false)

        lockScreenSettings.resetPending = true
        analytics.trackEvent(AnalyticsEvents.resetLockEnterCode,
                "type" to lockScreenSettings.lockType.name)
    }

    fun onContactSupport() {
        analytics.trackEvent(AnalyticsEvents.helpCenterView,
                "type" to lockScreenSettings.lockType.name,
                "from" to config.from)
        enabler.navigateTo(ArticleScreenHelp())
    }

    fun submitEntry(entry: String) {
        config.onUnlock.invoke(entry, VaultType.REAL)
    }

    fun onOtherActionClicked() {
        view?.clearInput()
    }

    fun resendResetCode() {
        view?.showFingerprintPrompt()
        analytics.trackEventSimple(AnalyticsEvents.pinReminderRequest)
        sendResetCode()
    }

    fun onResetCancelled() {
        view?.hideKeyboard()
        lockScreenSettings.resetPending = false
    }

    /**
     * On failure the lock indicator hides and resetPending stays set. Only a successful code
     * clears it and returns to PIN entry.
     */
    fun verifyResetCode(code: String) {
        view?.setLockVisible(true)
        view?.setInputEnabled2(false)
        subscribeCompletableTracked(
                accountApiActions.authenticateWithCode(code, LockReason.PIN_RESET),
                disposables,
                {
                    view?.setLockVisible(false)
                    view?.showErrorMessage(it)
                },
                {
                    view?.setLockVisible(false)
                    view?.hideKeyboard()
                    view?.showPinEntry()
                    lockScreenSettings.resetPending = false
                    analytics.trackEvent(AnalyticsEvents.resetLockSuccess,
                            "type" to lockScreenSettings.lockType.name)
                }
        )
    }

    /**
     * The error path offers a retry that calls this method again, so retries can repeat without
     * limit while the user accepts them.
     */
    fun sendResetCode() {
        view?.setProgressVisible(true)
        subscribeCompletableTracked(
                accountApiActions.sendReason(LockReason.PIN_RESET),
                disposables,
                {
                    view?.setProgressVisible(false)
                    view?.showErrorWithRetry(it) { sendResetCode() }
                },
                {
                    view?.setProgressVisible(false)
                    view?.showError2()
                    lockScreenSettings.resetPending = true
                }
        )
    }

    override fun onInputChanged(input: String) {
        // Returns before the superclass sees the input, so nothing is forwarded during a lockout.
        if (lockedOut) return
        super.onInputChanged(input)

        processInput(input, false)
    }

    override fun onInputSubmitted(input: String) {
        if (lockedOut) return
        super.onInputSubmitted(input)

        view?.setEnabledState(input.length >= 4)
        processInput(input, true)
    }

    private fun unlockInput() {
        lockedOut = false
        view?.hideAnimated { view?.setInputEnabled(true) }
        view?.onLockoutFinished()
    }

    /**
     * onInputChanged passes false here and onInputSubmitted passes true. Only the false case hides
     * progress and disables input until the verification callback re-enables it. The fourth
     * argument to verifyInput is true only for submitted input in a mode that allows incomplete
     * input.
     */
    fun processInput(input: String, isPartial: Boolean) {
        if (!isPartial) {
            view?.hideProgress()
            view?.setInputEnabled(false)
        }
        verifyInput(mode, input, inputVerifier, isPartial && mode.isIncompleteInputAllowed) {
            if (!isPartial) {
                view?.onInputVerified()
                view?.setInputEnabled(true)
            }
            when (it.type) {
                PinOutcome.CORRECT -> {
                    analytics.trackEvent(LoginEvents.PIN_OPEN,
                            "type" to lockScreenSettings.lockType.name,
                            "unlock attempts" to lockScreenSettings.numberOfTries,
                            "from" to config.from,
                            "undo count" to (view?.getCurrentStep() ?: 0),
                            "source" to "rewrite"
                    )
                    lockScreenSettings.numberOfTries = 0
                    config.onUnlock.invoke(input, it.vaultType)
                }
                PinOutcome.INCORRECT -> {
                    analytics.trackEvent(LoginEvents.PIN_ERROR,
                            "type" to lockScreenSettings.lockType.name,
                            "unlock attempts" to lockScreenSettings.numberOfTries,
                            "from" to config.from,
                            "undo count" to (view?.getCurrentStep() ?: 0))
                    // The analytics event above logs the count from before this increment. The
                    // counter lives in lockScreenSettings and is reset only by a successful
                    // unlock. Every wrong entry after a lockout therefore locks again with a
                    // doubled duration, up to the cap.
                    lockScreenSettings.numberOfTries++
                    config.onInvalidEntry.invoke(input)
                    if (lockScreenSettings.numberOfTries >= 3) {
                        val duration = lockoutDurationFor(lockScreenSettings.numberOfTries)
                        val now = System.currentTimeMillis()
                        lockScreenSettings.lockTime = now
                        // Storing the end time in the settings lets attachView resume the
                        // countdown after the view is recreated.
                        lockScreenSettings.unlockTime = now + duration * 1000L
                        showLockout(duration)
                        analytics.trackEvent(LoginEvents.PIN_SHOW_BREAKIN_TIMEOUT,
                                "type" to lockScreenSettings.lockType.name,
                                "unlock attempts" to lockScreenSettings.numberOfTries,
                                "from" to config.from)
                    } else {
                        showTemporaryMessage(createTitle(PinMessage.INPUT_INCORRECT))
                    }
                }
                else -> {
                    // For any other outcome, a message appears only when the configured lockType
                    // disallows incomplete input. This check uses lockType, not the current mode.
                    if (!lockScreenSettings.lockType.isIncompleteInputAllowed) {
                        showTemporaryMessage(createTitle(PinMessage.INPUT_INCORRECT, mode))
                    }
                }
            }
        }
    }

    companion object
}
