package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.view.Display
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.CircleProgressBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

open class LockScreenView2(
  context: Context,
  containerView: ViewGroup? = null,
  private val checkFakePin: Boolean = false,
  private val hideForgotPinBtn: Boolean = false,
  hideIcon: Boolean = false,
  disableFingerprintEntry: Boolean = true,
  theme: LockScreenTheme,
  logo: Int,
  private val commonLogin: CommonLogin,
  private val analytics: AnalyticsDispatcher,
  private val passwordStorage: PinPreferences2,
  private val accountPinActions: AccountPinActions,
  lockScreenSettings: PinPreferences,
  buildConfigApplicationId: String,
  private val clientHandlesInputVerification: Boolean = false,
  private val inputVerifier: LockScreenView.InputValidator = PasswordEntryInputVerifier(
    buildConfigApplicationId,
    lockScreenSettings.isFakePinEnabled(),
    passwordStorage,
    checkFakePin = checkFakePin,
    accountPinActions = accountPinActions
  ),
  private val isDebug: Boolean,
  showEntryAnimation: Boolean = false,
  private val from: String? = null
) : LockScreenView(
  context,
  containerView,
  logo,
  lockScreenSettings,
  theme = theme
) {

  private val shakeAnimation: Animation = AnimationUtils.loadAnimation(getContext(), AnimRes.shake)

  private val disposables: CompositeDisposable = CompositeDisposable()

  private var toggleClickListener = View.OnClickListener {
    // Toggles between fingerprint and PIN entry. The state fields are read only at click time,
    // after construction has finished.
    if (getCurrentState() !== fingerprintState && getCurrentState() !== fingerprintErrorState) {
      setState(fingerprintState)
    } else {
      setState(entryState)
    }
  }

  private val fingerprintState = FingerprintNormalState()
  private val fingerprintErrorState = FingerprintErrorState()

  private val entryState = EntryNormalState()
  private val entryErrorState = EntryErrorState()

  private val lockedState = LockedState()
  private val networkErrorState = NetworkErrorState()

  // Lockout state
  private var getLockStartTime: Long = lockScreenSettings.getLockTime()
  private var lockEndTime: Long = lockScreenSettings.getUnlockTime()
  private var failedAttempts = lockScreenSettings.getNumberOfTries()

  private var progressBar: CircleProgressBar? = null
  private var messageView: TextView? = null
  private var verifying = false
  private var revealCenter: Point? = null
  private var pendingMessage: CharSequence? = null
  private var fingerprintMessage: CharSequence? = null

  private var dismissAction: Runnable? = null
  private var entryShown = false

  private fun getScreenSize(): Point {
    return getSize(getDisplay())
  }

  private var showFingerprintIcon = false

  init {
    getFingerprintButtonView(getRootLayout()).setOnClickListener(toggleClickListener)

    // A long press on the unlock button runs the same dismiss action as the forgot button.
    getUnlockButtonView(getRootLayout()).setOnLongClickListener {
      dismissAction?.run()
      true
    }
    getUnlockButtonView(getRootLayout()).animateToVisibility(!hideIcon)

    // Hide the entry view until the entry animation shows it
    if (!entryShown && showEntryAnimation) {
      getDefaultEntryView(getRootLayout()).alpha = 0f
    }
    getForgotButtonView(getRootLayout()).animateToVisibility(!hideForgotPinBtn)
    getForgotButtonView(getRootLayout()).setOnClickListener {
      dismissAction?.run()
    }

    if (showEntryAnimation) {
      // Fades the hidden entry view in once the root is attached. If the entry view is not laid
      // out yet, it waits for the next global layout.
      getRootLayout().setOnAttachToWindow {
        val entryView = getDefaultEntryView(getRootLayout())
        if (ViewCompat.isLaidOut(entryView)) {
          entryShown = true
          getDefaultEntryView(getRootLayout())
            .animate()
            .alpha(1f)
            .withLayer()
            .apply {
              duration = 250
              start()
            }
        } else {
          // Fade in once the entry view has been laid out
          entryView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
              // The listener removes itself so the fade runs only once.
              entryView.viewTreeObserver.removeOnGlobalLayoutListener(this)
              entryShown = true
              getDefaultEntryView(getRootLayout())
                .animate()
                .alpha(1f)
                .withLayer()
                .apply {
                  duration = 250
                  start()
                }
            }
          })
        }
      }
    }

    // A persisted unlock time still in the future opens the view in the locked state. Fingerprint
    // is chosen only when enabled in settings, not disabled here, and the hardware has an enrolled
    // fingerprint.
    if (lockEndTime > System.currentTimeMillis()) {
      setCurrentState(lockedState)
    } else {
      if (!disableFingerprintEntry && lockScreenSettings.isFingerPin() && BiometricSupport.isHardwareAvailable() && BiometricSupport.hasEnrolledFingerprints()) {
        showFingerprintIcon = true
        setCurrentState(fingerprintState)
      } else {
        setCurrentState(entryState)
      }
    }
    // The chosen initial state's onEnter runs here.
    getCurrentState()!!.onEnter()
  }

  fun setDismissAction(dismissAction: Runnable?) {
    this.dismissAction = dismissAction
  }

  fun animateReveal(
    x: Int,
    y: Int,
    onAnimationEnd: Runnable?
  ) {
    // Reset failed tries
    getSettings().setNumberOfTries(0)

    val reveal = getRevealLayout().createRevealAnimator(
      x,
      y
    )
    reveal.duration = 200
    reveal.interpolator = DecelerateInterpolator()
    reveal.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        // With a null callback the reveal still runs, but nothing is posted at the end.
        if (onAnimationEnd != null)
        UiHandler.post(onAnimationEnd, isDebug)
      }
    })
    reveal.start()
  }

  fun animateRevealDefault(onAnimationEnd: Runnable?) {
    // Uses the screen centre until an entry has been submitted. submitEntry records revealCenter.
    if (revealCenter == null) {
      val screenSize = getScreenSize()
      animateReveal(
        screenSize.x / 2,
        screenSize.y / 2,
        onAnimationEnd
      )
    } else {
      animateReveal(
        revealCenter!!.x,
        revealCenter!!.y,
        onAnimationEnd
      )
    }
  }

  fun submitFromDisplayRotation() {
    val display = getDisplay()
    val screenDim = getSize(display)
    analytics.trackEvent(
      LoginEvents.PIN_OPEN,
      "type" to lockModel().getLockType().name,
      "unlock attempts" to getSettings().getNumberOfTries(),
      "from" to from,
      "biometric" to true,
      "source" to "legacy"
    )
    val isPixel = DeviceInfo3.isPixelDevice()

    // Picks the reveal origin from the screen rotation. The entry is empty because no PIN was
    // typed. Example on a 1080x1920 screen at ROTATION_0: (540, 1920), or (540, 480) when isPixel.
    when (display.rotation) {
      Surface.ROTATION_0 -> submitEntry(
        screenDim.x / 2,
        if (isPixel) screenDim.y / 4 else screenDim.y,
        ""
      )
      Surface.ROTATION_90 -> submitEntry(
        if (isPixel) screenDim.x / 4 else screenDim.x,
        screenDim.y / 2,
        ""
      )
      Surface.ROTATION_180 -> submitEntry(
        screenDim.x / 2,
        if (isPixel) screenDim.y * 3 / 4 else 0,
        ""
      )
      Surface.ROTATION_270 -> submitEntry(
        if (isPixel) screenDim.x * 3 / 4 else 0,
        screenDim.y / 2,
        ""
      )
      else -> submitEntry(
        screenDim.x / 2,
        if (isPixel) screenDim.y / 4 else screenDim.y,
        ""
      )
    }
  }

  fun showInstructions(instructions: String) {
    getImageTextView(getRootLayout()).text = instructions
    getImageTextView(getRootLayout()).visibility = View.VISIBLE
    (getImageTextView(getRootLayout())
      .setTextColor(
        ContextCompat.getColor(
          getContext(),
          ColorRes3.error_text
        )
      ))
    (getEntryContentView(getRootLayout()).layoutParams as FrameLayout.LayoutParams)
      .topMargin = dpToPixels(
      getContext(),
      90
    )
    getUnlockButtonView(getRootLayout()).visibility = View.GONE
  }

  private fun startAuthentication() {
    // Guards against a second authentication subscription while one is active. stopAuthentication
    // clears the flag.
    if (verifying) {
      return
    }

    verifying = true

    disposables.add(
      FingerprintAuthenticator.authenticate()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          { authResult: AuthResult ->
            when (authResult.resultType) {
              AuthResult.ResultType.SUCCESS ->
                submitFromDisplayRotation()
              AuthResult.ResultType.NONFATAL_FAILURE, AuthResult.ResultType.FATAL_FAILURE ->
                showAuthResult(authResult)
              else -> {}
            }
          }) {
          // Any stream error is treated as a fatal failure, which drops back to PIN entry.
          showAuthResult(
            AuthResult(
              AuthResult.ResultType.FATAL_FAILURE,
              null,
              null,
              0,
              0
            )
          )
        }
    )
  }

  private fun stopAuthentication() {
    disposables.clear()
    BiometricSupport.cancel()
    verifying = false
  }

  fun resetForResume() {
    showFingerprintIcon = false
    verifying = false
    // Leaves any fingerprint state for PIN entry. The fingerprint icon stays hidden until
    // showFingerprintIcon is set again.
    if (getCurrentState() is FingerprintNormalState ||
      getCurrentState() is FingerprintErrorState
    ) {
      setState(entryState)
    }
  }

  fun applyPinSyncStatus(
    status: PinSyncState
  ) {
    (inputVerifier as PasswordEntryInputVerifier).setPinSyncStatus(status)
    // The status is always passed to the verifier. The error text and layout changes only apply
    // when not synced.
    if (status.isSynced()) return
    getImageTextView(getRootLayout())
      .text = getContext().getText(
      if (passwordStorage.getLastSavedPinHash().isNotEmpty()) {
        StringResources.pin_sync_error_with_saved_pin
      } else {
        StringResources.pin_sync_error
      }
    )
    getImageTextView(getRootLayout()).visibility = View.VISIBLE
    getImageTextView(getRootLayout())
      .setTextColor(
        ContextCompat.getColor(
          getContext(),
          ColorRes3.error_text
        )
      )
    // The reset button is shown only when a saved PIN hash exists. The message wording depends on
    // the same check.
    getResetPinButtonView(getRootLayout()).animateToVisibility(passwordStorage.getLastSavedPinHash().isNotEmpty())
    getResetPinButtonView(getRootLayout()).text = getContext().getText(StringResources.pin_sync_action)
    (getEntryContentView(getRootLayout()).layoutParams as FrameLayout.LayoutParams)
      .topMargin = dpToPixels(
      getContext(),
      90
    )
    getUnlockButtonView(getRootLayout()).visibility = View.GONE
  }

  // Displayed children: 0 is PIN entry, 1 is the lockout view, 2 is fingerprint

  //region CURRENT STATES
  inner class EntryNormalState : State() {
    override fun getStateName(): String {
      return "ENTRY_NORMAL_STATE"
    }

    override fun onEnter() {
      lockModel().setResettingPin(true)
      getPinEntryView(getRootLayout()).setInputEnabled(true)

      stopAuthentication()

      if (getDefaultEntryContainer(getRootLayout()).displayedChild
        != 0
      ) {
        getDefaultEntryContainer(getRootLayout()).displayedChild =
          0
      }

      if (showFingerprintIcon) {
        getFingerprintButtonView(getRootLayout()).setImageResource(DrawableResources.ic_fingerprint)
        getFingerprintButtonView(getRootLayout()).visibility = View.VISIBLE
      } else {
        getFingerprintButtonView(getRootLayout()).visibility = View.GONE
      }
      // The forgot button only appears after at least one failure, and never when hideForgotPinBtn
      // is set.
      if (getFailedAttempts() > 0) {
        if (!hideForgotPinBtn) {
          getForgotButtonView(getRootLayout()).visibility = View.VISIBLE
        }
      } else {
        getForgotButtonView(getRootLayout()).visibility = View.GONE
      }
      ErrorLogger.log("setting displayed child to %s", lockModel().getChildIndex())

      getDefaultEntryView(getRootLayout()).displayedChild = lockModel().getChildIndex()
      getPinEntryView(getRootLayout()).setInputEnabled(true)
      // Shows a message left by a fatal fingerprint failure once, then clears it.
      if (pendingMessage != null) {
        showText(pendingMessage!!)
        pendingMessage = null
      }
      getBackgroundTransition().resetTransition()
    }

    override fun checkEntry(entireEntry: String) {
      verifyEntry(entireEntry)
    }

    override fun submitEntry(entireEntry: String) {
      validateEntry(entireEntry)
    }

    @SuppressLint("CheckResult")
    fun validateEntry(entry: String?) {
      if (entry == null) {
        return
      }

      lockModel().setResettingPin(false)
      getProgressView(getRootLayout()).visibility = View.VISIBLE

      getInputVerifier().verify(
        getContext(),
        getSettings().getLockType(),
        entry
      )
        .subscribeOn(SchedulerProvider.background())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
          onError = {
            lockModel().setResettingPin(true)
            getProgressView(getRootLayout()).visibility = View.GONE
            analytics.trackEvent(
              LoginEvents.PIN_ERROR,
              "type" to lockModel().getLockType().name,
              "unlock attempts" to getSettings().getNumberOfTries() + 1,
              "undo count" to lockModel().getUndoCount(),
              "from" to from
            )
            onFailedAttempt()
            UiHandler.runDelayed({ retryWithEntry(entry) }, 100)
            getSettings().setNumberOfTries(getFailedAttempts())
          },
          onSuccess = { result ->
            getProgressView(getRootLayout()).visibility = View.GONE
            lockModel().setResettingPin(true)
            val results = LockScreenView.InputValidator.Result
            if (result == results.cancelled()) {
              // A cancelled verification changes nothing else and skips persisting the tries
              // count.
              return@subscribeBy
            }
            if (result == results.accountFailure()) {
              // An account failure is not a success, so it also falls through to the failure
              // branch below and counts as a failed attempt.
              commonLogin.handleAccountFailure(getContext())
            }
            if (result == results.success()) {
              analytics.trackEvent(
                LoginEvents.PIN_OPEN,
                "type" to lockModel().getLockType().name,
                "unlock attempts" to getSettings().getNumberOfTries(),
                "undo count" to lockModel().getUndoCount(),
                "from" to from,
                "source" to "legacy"
              )
              // When the client handles verification, the failed count is left for the client to
              // reset.
              if (!isClientHandlesVerification()) {
                setFailedAttempts(0)
              }
              lockModel().setResettingPin(false)
              // Requires lockModel to hold a point; a null here throws.
              val point: Point = lockModel().getPoint()!!
              this@LockScreenView2.submitEntry(point.x, point.y, entry)
            } else {
              analytics.trackEvent(
                LoginEvents.PIN_ERROR,
                "type" to lockModel().getLockType().name,
                "unlock attempts" to getSettings().getNumberOfTries() + 1,
                "undo count" to lockModel().getUndoCount(),
                "from" to from
              )
              onFailedAttempt()
              UiHandler.runDelayed({ retryWithEntry(entry) }, 100)
            }
            getSettings().setNumberOfTries(getFailedAttempts())
          }
        )
    }

    private fun verifyEntry(entry: String) {
      val results = LockScreenView.InputValidator.Result
      // Blocks the calling thread until the verifier returns. Results other than success or
      // failure do nothing.
      when (getInputVerifier().verify(
        getContext(),
        getSettings().getLockType(),
        entry,
        true
      ).blockingGet()) {
        results.success() -> {
          analytics.trackEvent(
            LoginEvents.PIN_OPEN,
            "type" to lockModel().getLockType().name,
            "unlock attempts" to getSettings().getNumberOfTries(),
            "undo count" to lockModel().getUndoCount(),
            "from" to from,
            "source" to "legacy"
          )

          if (!isClientHandlesVerification()) {
            setFailedAttempts(0)
          }

          lockModel().setResettingPin(false)

          // Perform the next state action.
          val point: Point = lockModel().getPoint()!!

          this@LockScreenView2.submitEntry(point.x, point.y, entry)
        }
        results.failure() -> {
          analytics.trackEvent(
            LoginEvents.PIN_ERROR,
            "type" to lockModel().getLockType().name,
            "unlock attempts" to getSettings().getNumberOfTries() + 1,
            "undo count" to lockModel().getUndoCount(),
            "from" to from
          )

          onFailedAttempt()
          UiHandler.runDelayed({ retryWithEntry(entry) }, 100)
        }
      }
    }
  }

  inner class FingerprintNormalState : State() {
    override fun getStateName(): String {
      return "FINGERPRINT_NORMAL_STATE"
    }

    override fun onEnter() {
      if (getDefaultEntryContainer(getRootLayout()).displayedChild != 0) getDefaultEntryContainer(
        getRootLayout()
      ).displayedChild =
        0

      // The background transition is only reversed when arriving from a state other than this one
      // or PIN entry.
      if (getCurrentState() !== this &&
        getCurrentState() !== entryState
      ) {
        getBackgroundTransition().reverseTransition(250)
      }

      // Child 2 starts as a ViewStub. After inflate() the stub is replaced at that index, so on
      // later entries the cast yields null and nothing is inflated twice.
      val stub = getDefaultEntryView(getRootLayout()).getChildAt(
        2
      ) as? ViewStub
      stub?.inflate()

      getDefaultEntryView(getRootLayout()).displayedChild =
        2
      getFingerprintButtonView(getRootLayout()).visibility = View.VISIBLE
      getFingerprintButtonView(getRootLayout()).setImageResource(lockModel().getLockType().getIcon())
      getPinEntryView(getRootLayout()).setInputEnabled(true)
      showText(getContext().getString(StringResources.fingerprint_instructions))
      startAuthentication()
    }
  }

  inner class LockedState : State() {
    private val animationListener = object : Animation.AnimationListener {
      // When the countdown finishes, the view returns to PIN entry.
      override fun onAnimationEnd(animation: Animation) {
        lockModel().setResettingPin(true)
        setState(entryState)
      }

      override fun onAnimationRepeat(animation: Animation) {
      }

      override fun onAnimationStart(animation: Animation) {
      }
    }

    override fun getStateName(): String {
      return "LOCKED_STATE"
    }

    override fun onEnter() {
      val currentTime: Long = System.currentTimeMillis()
      // A new lockout window starts only when the stored one has already ended or spans more than
      // five minutes. A window that is still running, such as one restored from settings at
      // construction, resumes with its saved start and end times.
      if (lockEndTime < currentTime || lockEndTime - getLockStartTime > TimeUnit.MINUTES.toMillis(5)) {
        // Start a new lockout period that doubles with each failed attempt, up to 32 times the base
        getLockStartTime = currentTime
        // Exponent is failedAttempts - 2, capped at 5. With the default 10 s base, 3 failures give
        // 2^1 = 20 s, 4 give 40 s, and 7 or more give 2^5 = 320 s.
        val multiplier = 2.0.pow(
          min(
            getFailedAttempts() - 2,
            5
          ).toDouble()
        )
          .toInt()
        // Debug builds use a 1 s base, so 3 failures lock for 2 s.
        val offset = (if (isDebug) 1 else 10) * 1000 * multiplier.toLong()
        lockEndTime = getLockStartTime + offset
        // Both ends are persisted so a recreated view can tell from getUnlockTime whether it must
        // open in the locked state.
        getSettings().setLockTime(getLockStartTime)
        getSettings().setUnlockTime(lockEndTime)
        analytics.trackEvent(
          LoginEvents.PIN_SHOW_BREAKIN_TIMEOUT,
          "type" to getSettings().getLockType().name,
          "unlock attempts" to getFailedAttempts()
        )
      }
      // The lockout views are inflated from their stub on the first lock only and reused
      // afterwards.
      if (progressBar == null || messageView == null) {
        val viewStub =
          getRootLayout().findViewById<View>(ButtonIds.lockout_stub) as ViewStub
        val inflated = viewStub.inflate()
        progressBar =
          inflated.findViewById<View>(ButtonIds.lockout_progress) as CircleProgressBar
        messageView = inflated.findViewById<View>(ButtonIds.lockout_message) as TextView
      }
      getDefaultEntryContainer(getRootLayout()).displayedChild =
        1
      getBackgroundTransition().startTransition(250)
      lockModel().setResettingPin(false)
      lockModel().onLocked()
      progressBar!!.startCountdown(
        getLockStartTime, lockEndTime, animationListener
      )
      // The second format argument is the window length in seconds, e.g. 20 for a 20000 ms lock.
      messageView!!.text = getContext().getString(
        StringResources.lockout_message,
        getFailedAttempts(),
        TimeUnit.MILLISECONDS.toSeconds(lockEndTime - getLockStartTime)
      )

      showError("")

      analytics.trackScreen(LoginEvents.PIN_SHOW_BREAKIN_TIMEOUT)
    }

  }

  inner class EntryErrorState : State() {
    private var timeoutTask: Future<*>? = null
    override fun onCancel() {
      // Requires onEnter to have run first, since timeoutTask is only assigned there.
      timeoutTask!!.cancel(true)
      setState(entryState)
    }

    override fun getStateName(): String {
      return "ENTRY_ERROR_STATE"
    }

    override fun onEnter() {
      if (getDefaultEntryContainer(getRootLayout()).displayedChild
        != 0
      ) {
        getDefaultEntryContainer(getRootLayout()).displayedChild =
          0
      }

      lockModel().onEntryError()
      // Returns to PIN entry after 3 seconds unless cancelled.
      timeoutTask = UiHandler.runDelayed({ setState(entryState) }, 3000)
      getBackgroundTransition().startTransition(250)
      showError(getStringResource(StringResources.entry_error))
    }
  }

  inner class FingerprintErrorState : State() {
    private var timeoutTask: Future<*>? = null

    override fun getStateName(): String {
      return "FINGERPRINT_ERROR_STATE"
    }

    override fun onEnter() {
      if (getDefaultEntryContainer(getRootLayout()).displayedChild !=
        0
      ) {
        getDefaultEntryContainer(getRootLayout()).displayedChild =
          0
      }

      timeoutTask = UiHandler.runDelayed(
        { setState(fingerprintState) },
        3000 // Show message for 3 seconds, then switch back to fingerprint waiting state
      )
      getBackgroundTransition().startTransition(250)
      showError(fingerprintMessage!!)
      getDefaultEntryView(getRootLayout()).startAnimation(shakeAnimation)
    }

    override fun onExit() {
      // Cancels the pending switch back to the fingerprint state so it cannot override a state
      // entered meanwhile.
      if (timeoutTask != null) {
        timeoutTask!!.cancel(true)
      }
    }

  }

  inner class NetworkErrorState : State() {
    private var countdown: Disposable? = null

    private fun cancelCountdown() {
      // Reverses the background on every call, including when the timer itself fires.
      getBackgroundTransition().reverseTransition(250)
      if (countdown != null) {
        countdown!!.dispose()
      }
    }

    override fun onCancel() {
      cancelCountdown()
      setState(entryState)
    }

    override fun getStateName(): String {
      return "NETWORK_ERROR_STATE"
    }

    /**
     * Satisfying this state ends the countdown early and returns to PIN entry.
     */
    override fun isSatisfied(): Boolean {
      cancelCountdown()
      setState(entryState)
      return true
    }

    override fun onEnter() {
      // Show the error for five seconds, then return to PIN entry.
      countdown =
        Observable.timer(
          5,
          TimeUnit.SECONDS
        )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe {
            cancelCountdown()
            setState(entryState)
          }
      getBackgroundTransition().startTransition(250)
      showError(getContext().getString(StringResources.network_error))
    }

  }
  //endregion

  fun getDisplay(): Display {
    val windowManager: WindowManager =
      getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    return windowManager.defaultDisplay
  }

  private fun getSize(display: Display): Point {
    val screenSize = Point()
    display.getSize(screenSize)
    return screenSize
  }

  fun showAuthResult(result: AuthResult) {
    // This local shadows the field; the field is only set on the non-fatal path below.
    var fingerprintMessage: CharSequence? = null
    // A non-empty message from the result takes priority over the one mapped from currentError.
    if (result.errorMessage?.isNotEmpty() == true) {
      fingerprintMessage = result.errorMessage
    } else when (result.currentError) {
      FingerprintError.NO_FINGERPRINTS_REGISTERED -> fingerprintMessage = getStringResource(StringResources.fingerprint_not_enrolled)
      FingerprintError.SENSOR_FAILED -> fingerprintMessage = getContext().getString(StringResources.fingerprint_sensor_failed)
      FingerprintError.LOCKED_OUT, FingerprintError.TIMEOUT -> fingerprintMessage = getStringResource(StringResources.fingerprint_locked_out)
      FingerprintError.AUTHENTICATION_FAILED -> fingerprintMessage = getContext().getString(StringResources.fingerprint_auth_failed)
      else -> fingerprintMessage = null
    }
    if (result.resultType == AuthResult.ResultType.FATAL_FAILURE) {
      stopAuthentication()
      // Stop showing the fingerprint icon
      this.showFingerprintIcon = false
      // Fatal failures hand the message to EntryNormalState, which shows it once on entry and then
      // clears it.
      this.pendingMessage = fingerprintMessage

      // Fall back to PIN entry, which shows the pending message.
      setState(entryState)
    } else {
      // Show a local error message and switch back to the normal FP state after three seconds.
      this.fingerprintMessage = fingerprintMessage
      // FingerprintErrorState dereferences fingerprintMessage with !!, so it must be set before
      // this transition.
      setState(fingerprintErrorState)
    }
  }

  private fun submitEntry(x: Int, y: Int, entry: String) {
    // Stored so animateRevealDefault can reveal from where the entry was submitted.
    revealCenter = Point(x, y)
    getCallback().submitEntry(entry)
  }

  fun onFailedAttempt() {
    getProgressView(getRootLayout()).visibility = View.GONE
    // Lock after the third failed attempt
    setState(if (++failedAttempts >= 3) lockedState else entryErrorState)
  }

  fun isClientHandlesVerification(): Boolean {
    return clientHandlesInputVerification
  }

  fun getFailedAttempts(): Int {
    return failedAttempts
  }

  fun setFailedAttempts(failedAttempts: Int) {
    this.failedAttempts = failedAttempts
  }

  fun getInputVerifier(): LockScreenView.InputValidator {
    return inputVerifier
  }

  companion object

}
