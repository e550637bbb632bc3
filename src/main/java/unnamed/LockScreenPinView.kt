/*
 * Runs a lock-screen flow that first checks the current PIN or pattern and then lets the user
 * create and confirm a new one. Each screen is an inner State object, and setState from
 * BaseLockScreenView switches between them. A correct entry leads from normal entry to creation,
 * then to confirmation, and ends in submitFinalEntry. Wrong entries raise failedAttempts, which is
 * saved as settings.numberOfTries; the third one opens a timed lockout whose bounds are stored in
 * settings so a recreated view resumes it. The states share pendingPin, errorString,
 * failedAttempts and the lock times, and the error states return on their own after a delay.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.CircleProgressBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * The default passwordInputVerifier is a PasswordEntryInputVerifier; applyPinSyncStatus casts to
 * that type, so passing a verifier of another type makes that call throw ClassCastException.
 */
open class LockScreenPinView(
  context: Context,
  theme: LockScreenTheme,
  logo: Int,
  private val passwordStorage: PinPreferences2,
  pinSyncStatus: PinSyncStatus,
  accountPinActions: AccountPinActions,
  buildConfigApplicationId: String,
  val passwordInputVerifier: BaseLockScreenView.PasswordInputVerifier = PasswordEntryInputVerifier(
      buildConfigApplicationId, false, passwordStorage, pinSyncStatus, false, accountPinActions),
  root: ViewGroup? = null,
  lockScreenSettings: LockScreenSettings2,
  private val trackPinOpen: () -> Unit,
  private val trackPinError: () -> Unit,
  private val trackShowBreakinTimeout: () -> Unit,
  private val trackConfirmPin: () -> Unit,
  private val trackChangePinType: (LockType2) -> Unit,
  private val trackPinMismatch: (LockType2) -> Unit,
  isChangingRealPin: Boolean = true,
  @StringRes private val instructionsTextResId: Int? = null,
  private val allowPinTypeChange: Boolean = true,
  private val isDebug: Boolean = false
) : BaseLockScreenView(context, root, logo, lockScreenSettings, theme = theme) {
  /**
   * Both views stay null until LockedState first inflates the locked stub, and they are reused
   * after that.
   */
  private var progressBar: CircleProgressBar? = null
  private var lockTextView: TextView? = null
  /**
   * Read live from the keypad, so the value changes as soon as setLockType switches the input
   * type.
   */
  val pinType: LockType2 get() {
    return lockInputContainer.getKeypad()
  }
  /**
   * Shown once by EntryNormalState.onEnter and then cleared.
   */
  private var pendingInstructions: CharSequence? = null
  /**
   * Must be set before entering inputInvalidState, because its onEnter reads this with !!.
   */
  private var errorString: String? = null
  /**
   * Holds the first entry of the new PIN between the create and confirm states; it is cleared each
   * time CreatePinState is entered.
   */
  private var pendingPin: String? = null
  /**
   * Checks candidate new PINs in CreatePinState against the new real or the new fake password, as
   * chosen by isChangingRealPin.
   */
  private val pinSyncer: PinSyncer = if (isChangingRealPin) {
    PinSyncer(passwordStorage.getNewRealPassword(), buildConfigApplicationId, isChangingRealPin)
  } else {
    PinSyncer(passwordStorage.getNewFakePassword(), buildConfigApplicationId, isChangingRealPin)
  }
  /**
   * One instance per state is created and reused, so fields such as timers carry over between
   * entries.
   */
  private val normalState = EntryNormalState()
  private val entryErrorState = EntryErrorState()
  private val lockedState = LockedState()
  private val createPinState = CreatePinState()
  private val confirmPinState = ConfirmPinState()
  private val inputInvalidState = InputInvalidErrorState()
  private val networkErrorState = NetworkErrorState()

  /**
   * Loaded from settings so a lockout and the failure count survive recreating the view.
   */
  private var lockStartTime = lockScreenSettings.lockTime
  private var lockEndTime = lockScreenSettings.unlockTime
  private var failedAttempts = lockScreenSettings.numberOfTries


  init {
    rootLayout.pinTypeToggle.apply {
      ViewUtils.setVisible(this, false)
      setOnClickListener(this@LockScreenPinView::onPinTypeToggle)
    }
    rootLayout.backspaceButton.apply {
      ViewUtils.setVisible(this, false)
    }
    rootLayout.lockSwitchButton.apply {
      ViewUtils.setVisible(this, false)
      setOnLongClickListener(this@LockScreenPinView::consumeLongClick)
    }

    // If the saved unlock time is still in the future, for example 5 s ahead, the view opens in
    // the locked state and resumes that countdown.
    setInitialState(if (lockEndTime > System.currentTimeMillis()) lockedState else normalState)
    currentState!!.onEnter()

  }

  /**
   * Besides setting the text, this also clears the entered dots.
   */
  override fun showError(error: CharSequence) {
    rootLayout.instructionsTextView.text = error
    rootLayout.pinView.reset(true)
  }

  override fun showInstructions(instructions: CharSequence) {
    rootLayout.instructionsTextView.text = instructions
    rootLayout.pinView.reset(true)
  }

  /**
   * Pushes the new sync status into the verifier. When the real PIN is unsynced, the instructions
   * depend on whether a saved PIN hash exists; the hint is shown only in that case, and the lock
   * switch is removed.
   */
  fun applyPinSyncStatus(pinSyncStatus: PinSyncStatus) {
    val verifier = passwordInputVerifier as PasswordEntryInputVerifier
    verifier.pinSyncStatus = pinSyncStatus
    if (!pinSyncStatus.isRealPinSynced) {
      rootLayout.instructionsTextView.text = context.getText(when {
        passwordStorage.getLastSavedPinHash().isNotEmpty() -> {
          LockScreenStrings.savedPinSyncInstructions
        }
        else -> LockScreenStrings.newPinSyncInstructions
      })
      rootLayout.instructionsTextView.visibility = View.VISIBLE
      rootLayout.instructionsTextView.setTextColor(Color.parseColor("#E6FAFAFA"))
      ViewUtils.setVisible(rootLayout.errorTextView, passwordStorage.getLastSavedPinHash().isNotEmpty())
      rootLayout.errorTextView.text = context.getText(LockScreenStrings.savedPinSyncHint)
      (rootLayout.pinFrame.layoutParams as FrameLayout.LayoutParams).apply {
        topMargin = ContextColors.dpToPx(context, 90)
      }
      rootLayout.lockSwitchButton.visibility = View.GONE
    }

  }

  /**
   * Affects only the pin-type toggle; lockInputContainer is enabled or disabled separately.
   */
  fun setInputDisabled(disabled: Boolean) {
    rootLayout.pinTypeToggle.apply {
      isEnabled = !disabled
      alpha = if (disabled) .6f else 1f
    }
  }

  /**
   * Clears and re-enables the input before the switch, because the invalid state shows the stored
   * errorString.
   */
  fun showInputInvalidError(errorString: String) {
    ViewUtils.setVisible(rootLayout.verifyProgress, false)
    this.errorString = errorString
    lockInputContainer.clear()
    lockInputContainer.isEnabled = true
    setState(inputInvalidState)
  }

  fun showNetworkError() {
    rootLayout.verifyProgress.visibility = View.GONE
    lockInputContainer.isEnabled = true
    setState(networkErrorState)
  }

  /**
   * Example: a PIN keypad becomes PATTERN. Re-entering createPinState refreshes the dot hints,
   * instructions and toggle icon for the new type.
   */
  private fun onPinTypeToggle(v: View) {
    val newPinType = if (pinType == LockType2.PIN) LockType2.PATTERN else LockType2.PIN
    setLockType(newPinType)
    setState(createPinState)
    trackChangePinType.invoke(newPinType)
  }

  /**
   * Returning true consumes the long press so it triggers nothing else.
   */
  private fun consumeLongClick(v: View): Boolean {
    return true
  }

  internal inner class EntryNormalState : State() {
    override fun onEnter() {
      // Child 1 is the locked view; this returns to the input view.
      if (rootLayout.lockFlipper.displayedChild != 0) {
        rootLayout.lockFlipper.displayedChild = 0
      }
      // The background is reversed only when another state is current, so re-entering while
      // already current does not reverse it.
      if (currentState !== this) {
        backgroundTransition.reverseTransition(250)
      }
      rootLayout.instructionsTextView.text = context.getText(LockScreenStrings.enterPinInstructions)
      ViewUtils.setVisible(rootLayout.instructionsTextView, true)
      (rootLayout.pinFrame.layoutParams as FrameLayout.LayoutParams).apply {
        topMargin = ContextColors.dpToPx(context, 90)
      }
      rootLayout.pinTypeToggle.visibility = View.GONE
      ErrorLogger.log("setting displayed child to %s", lockInputContainer.flipperIndex)
      rootLayout.pinInputSwitcher.displayedChild = lockInputContainer.flipperIndex
      rootLayout.pinView.reset(true)
      if (pendingInstructions != null) {
        showInstructions(pendingInstructions!!)
        pendingInstructions = null
      }
    }

    /**
     * Each added character runs a preview check, so a correct entry can be accepted before it is
     * submitted.
     */
    override fun onEntryAdded(entireEntry: String) {
      verifyPreview(entireEntry)
    }

    @SuppressLint("CheckResult")
    override fun onEntryRemoved(entireEntry: String) {
      val state = this
      lockInputContainer.isEnabled = false
      rootLayout.verifyProgress.visibility = View.VISIBLE
      passwordInputVerifier.validateWithDefaults(
          context, settings.lockType, entireEntry).subscribeOn(Schedulers2.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onError = { err ->
        lockInputContainer.isEnabled = true
        rootLayout.verifyProgress.visibility = View.GONE
        trackPinError.invoke()
        failedAttempts++
        state.chooseNextState()
        UiHandler.runDelayed({ submitEntry(entireEntry) }, 100L)
        settings.numberOfTries = failedAttempts
      }, onSuccess = { result ->
        rootLayout.verifyProgress.visibility = View.GONE
        lockInputContainer.isEnabled = true
        if (result == PasswordInputVerifier.VerifyResult.pending) {
          return@subscribeBy
        }
        if (result == PasswordInputVerifier.VerifyResult.primary) {
          trackPinOpen.invoke()
          failedAttempts = 0
          lockInputContainer.isEnabled = false
          lockInputContainer.clear()
          setState(createPinState)
        } else {
          trackPinError.invoke()
          failedAttempts += 1
          state.chooseNextState()
          UiHandler.runDelayed({ submitEntry(entireEntry) }, 100L)
        }
        settings.numberOfTries = failedAttempts
      })
    }

    /**
     * blockingGet blocks the calling thread until the preview result is ready. Primary and
     * incorrect results are handled the same way as in onEntryRemoved; any other result leaves the
     * state unchanged so typing can go on.
     */
    fun verifyPreview(entry: String) {
      val result = passwordInputVerifier.validateWithDefaults(context, settings.lockType, entry, true).blockingGet()
      if (result == PasswordInputVerifier.VerifyResult.primary) {
        failedAttempts = 0
        settings.numberOfTries = failedAttempts
        lockInputContainer.clear()
        setState(createPinState)
      } else if (result == PasswordInputVerifier.VerifyResult.incorrect) {
        trackPinError.invoke()
        failedAttempts += 1
        settings.numberOfTries = failedAttempts
        chooseNextState()
        UiHandler.runDelayed({ submitEntry(entry) }, 100L)
      }
    }

    /**
     * Example: the first and second failures go to the error state, and the third failure or any
     * later one goes to the locked state.
     */
    private fun chooseNextState() {
      val newState = if (failedAttempts >= 3)
        lockedState
      else
        entryErrorState
      setState(newState)
    }

    override val stateName = "ENTRY_NORMAL_STATE"
  }

  /**
   * Disables input and returns to the normal state after 3 s; onCancel cancels that task and
   * returns at once, so it relies on onEnter having set resetTask.
   */
  internal inner class EntryErrorState : State() {
    var resetTask: Future<*>? = null

    override fun onEnter() {
      if (rootLayout.lockFlipper.displayedChild != 0) {
        rootLayout.lockFlipper.displayedChild = 0
      }
      lockInputContainer.isEnabled = false
      resetTask = UiHandler.runDelayed({ setState(normalState) }, 3000L)
      backgroundTransition.startTransition(250)
      showError(buildMessage(LockScreenStrings.entryError))
    }

    override val stateName = "ENTRY_ERROR_STATE"

    override fun onCancel() {
      resetTask!!.cancel(true)
      setState(normalState)
    }
  }

  /**
   * Compares the new entry with pendingPin. A mismatch goes to the invalid state, which later
   * reopens creation, so the user starts the new PIN over.
   */
  internal inner class ConfirmPinState : State() {
    override fun onEnter() {
      rootLayout.pinView.drawDotHints = false
      rootLayout.pinView.reset(true)
      showInstructions(buildMessage(LockScreenStrings.confirmPinInstructions))
      ViewUtils.setVisible(rootLayout.pinTypeToggle, false)
    }

    override val stateName = "CONFIRM_PIN_STATE"

    override fun onEntryRemoved(entireEntry: String) {
      val pin = pendingPin
      if (pin != null && pin.contentEquals(entireEntry)) {
        trackConfirmPin.invoke()
        submitFinalEntry(entireEntry)
      } else {
        lockInputContainer.clear()
        errorString = buildMessage(LockScreenStrings.pinMismatchError)
        setState(inputInvalidState)
        submitEntry(entireEntry)
        trackPinMismatch.invoke(pinType)
      }

    }

    /**
     * Reading this property has a side effect: it switches back to the create state and always
     * reports true.
     */
    override val isSatisfied: Boolean get() {
      setState(createPinState)
      return true
    }
  }

  internal inner class CreatePinState : State() {
    override fun onEnter() {
      // Dot hints are drawn only for a PIN keypad, not for a pattern.
      rootLayout.pinView.drawDotHints = pinType == LockType2.PIN
      rootLayout.pinView.reset(true)
      lockInputContainer.isEnabled = true
      setInputDisabled(false)

      // A custom instructions resource, when given, replaces the default create-PIN text.
      showInstructions(instructionsTextResId?.let { buildMessage(instructionsTextResId) } ?: buildMessage(
          LockScreenStrings.createPinInstructions))
      pendingPin = null
      rootLayout.pinTypeToggle.apply {
        ViewUtils.setVisible(this, allowPinTypeChange)
        // The toggle shows the icon of the other lock type, the one a tap would switch to.
        setImageResource((if (pinType == LockType2.PIN) LockType2.PATTERN else LockType2.PIN).icon)
      }
    }

    override val stateName = "CREATE_PIN_STATE"

    override fun onEntryRemoved(entireEntry: String) {
      // An empty entry is ignored, so clearing the input does not start validation.
      if (entireEntry.isEmpty()) {
        return
      }
      // Checked with pinSyncer on the calling thread. An accepted entry becomes pendingPin;
      // otherwise the result's instructions become the error text.
      val result = pinSyncer.validateWithDefaults(context, pinType, entireEntry).blockingGet()
      if (result == PasswordInputVerifier.VerifyResult.primary) {
        pendingPin = entireEntry
        lockInputContainer.clear()
        setState(confirmPinState)
      } else {
        errorString = result.instructions
        lockInputContainer.clear()
        setState(inputInvalidState)
      }
    }
  }


  /**
   * Shows errorString and returns to the create state after a 5 s timer on the main thread. Both
   * onCancel and isSatisfied return at once; hide reverses the background and disposes the timer
   * so it cannot fire later. setInputDisabled(false) in CreatePinState.onEnter re-enables the
   * toggle.
   */
  internal inner class InputInvalidErrorState : State() {
    var timer: Disposable? = null
    override fun onEnter() {
      if (allowPinTypeChange) {
        setInputDisabled(true)
      }
      timer = Observable.timer(5000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
        hide()
        setState(createPinState)
      }
      backgroundTransition.startTransition(250)
      showError(errorString!!)
    }

    override val stateName = "INPUT_INVALID_ERROR_STATE"

    override fun onCancel() {
      hide()
      setState(createPinState)
    }

    override val isSatisfied: Boolean get() {
      hide()
      setState(createPinState)
      return true
    }

    fun hide() {
      backgroundTransition.reverseTransition(250)
      timer?.dispose()
    }
  }

  /**
   * Works like InputInvalidErrorState but always shows the fixed network error message.
   */
  internal inner class NetworkErrorState : State() {
    private fun hide() {
      backgroundTransition.reverseTransition(250)
      if (timer != null) {
        timer!!.dispose()
      }
    }

    var timer: Disposable? = null


    override fun onEnter() {
      if (allowPinTypeChange) {
        setInputDisabled(true)
      }
      timer = Observable.timer(5000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
        hide()
        setState(createPinState)
      }
      backgroundTransition.startTransition(250)
      showError(context.getString(LockScreenStrings.networkError))
    }

    override val stateName = "NETWORK_ERROR_STATE"

    override fun onCancel() {
      hide()
      setState(createPinState)
    }

    override val isSatisfied: Boolean get() {
      hide()
      setState(createPinState)
      return true
    }
  }

  internal inner class LockedState : State() {
    /**
     * The countdown ending re-enables input and reopens normal entry, so the lockout lasts exactly
     * the progress bar's window.
     */
    val animationListener = object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {
      }

      override fun onAnimationEnd(animation: Animation) {
        lockInputContainer.isEnabled = true
        setState(normalState)
      }

      override fun onAnimationRepeat(animation: Animation) {
      }
    }

    override fun onEnter() {
      val currTime = System.currentTimeMillis()
      // A new lockout window is computed only when the saved one has already ended or spans more
      // than the longest computed window of 320 s, so a saved window still in progress is resumed
      // as is rather than restarted.
      if (lockEndTime < currTime || lockEndTime - lockStartTime > TimeUnit.SECONDS.toMillis(10L * 32)) {
        lockStartTime = currTime
        // Lockout doubles with each failed attempt past the second, capped at 2^5
        val power = 2.0.pow(min(failedAttempts - 2, 5).toDouble()).toInt()
        // Example: 3 failures give min(1,5)=1, 2^1=2, so 1000*2*10 = 20000 ms; 7 or more give
        // 2^5=32, so 320000 ms, or 32000 ms in debug.
        lockEndTime = lockStartTime + 1000 * power * if (isDebug) 1 else 10
        settings.lockTime = lockStartTime
        settings.unlockTime = lockEndTime
      }
      // A ViewStub can be inflated only once, so its inner views are looked up and cached on the
      // first lockout.
      if (progressBar == null || lockTextView == null) {
        val locker = (rootLayout.findViewById<View>(ResourceIds.lockedStub) as ViewStub).inflate()
        progressBar = locker.findViewById<View>(ResourceIds.lockedProgressBar) as CircleProgressBar
        lockTextView = locker.findViewById<View>(ResourceIds.lockedText) as TextView
      }
      rootLayout.lockFlipper.displayedChild = 1
      backgroundTransition.startTransition(250)
      lockInputContainer.isEnabled = false
      lockInputContainer.clear()
      // The countdown runs from the saved start time, so a resumed window shows only the time
      // remaining.
      progressBar!!.startCountdown(lockStartTime, lockEndTime, animationListener)
      // Example: 3 failures with a 20000 ms window shows 3 and 20 seconds.
      lockTextView!!.text = context.getString(
          LockScreenStrings.lockedOutMessage,
          failedAttempts,
          TimeUnit.MILLISECONDS.toSeconds(lockEndTime - lockStartTime))
      // An empty error clears the instruction text and resets the pin view while locked.
      showError("")
      trackShowBreakinTimeout.invoke()
    }

    override val stateName = "LOCKED_STATE"
  }

  companion object Companion {
  }

}
