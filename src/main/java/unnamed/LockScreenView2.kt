/*
 * Drives a PIN and fingerprint lock screen as a set of inner state objects layered on
 * LockScreenView, each of which rearranges the shared root layout when entered. Construction picks
 * the first state: locked if the saved lockout has not ended, fingerprint if it is allowed and
 * enrolled, otherwise PIN entry. PIN entries go through inputVerifier; a success records a reveal
 * point and calls submitFinalEntry, while each failure raises failedAttempts and leads to the
 * entry-error state or, from the third counted failure, the locked state. Fingerprint
 * authentication is an Rx subscription held in disposables and guarded by the verifying flag. The
 * attempt count and lockout times are copied into lockScreenSettings, so a new instance resumes
 * them.
 */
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

/**
 * When no inputVerifier is passed, a PasswordEntryInputVerifier is built from
 * buildConfigApplicationId, the fake-PIN setting, passwordStorage, checkFakePin and
 * accountPinActions.
 */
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
    lockScreenSettings.isFakePin,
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

  /**
   * Played on the entry view each time FingerprintErrorState is entered.
   */
  private val shakeAnimation: Animation = AnimationUtils.loadAnimation(context, AnimRes.shake)

  /**
   * Holds the fingerprint authentication subscription. stopAuthentication clears it rather than
   * disposing it, so the container can take a new subscription on the next startAuthentication.
   */
  private val disposables: CompositeDisposable = CompositeDisposable()

  /**
   * The lambda reads the state fields only when clicked, so declaring them further down is fine.
   * Any state other than the two fingerprint states, including locked and error states, switches
   * to fingerprint; either fingerprint state switches back to PIN entry.
   */
  private var toggleClickListener = View.OnClickListener {
    if (currentState !== fingerprintState && currentState !== fingerprintErrorState) {
      setState(fingerprintState)
    } else {
      setState(entryState)
    }
  }

  /**
   * Each state is an inner instance sharing this view's fields, and the states are compared by
   * identity (!==) in the toggle and in FingerprintNormalState.
   */
  private val fingerprintState = FingerprintNormalState()
  private val fingerprintErrorState = FingerprintErrorState()

  private val entryState = EntryNormalState()
  private val entryErrorState = EntryErrorState()

  private val lockedState = LockedState()
  private val networkErrorState = NetworkErrorState()

  // Lockout state
  private var lockStartTime: Long = lockScreenSettings.lockTime
  private var lockEndTime: Long = lockScreenSettings.unlockTime
  /**
   * Seeded from the stored try count; it is copied back to lockScreenSettings.numberOfTries after
   * verifications.
   */
  private var failedAttempts = lockScreenSettings.numberOfTries

  /**
   * Set together the first time LockedState inflates the lockout stub; the null check there stops
   * a second inflate of the same stub.
   */
  private var progressBar: CircleProgressBar? = null
  private var messageView: TextView? = null
  /**
   * Guards startAuthentication against a second concurrent subscription; reset by
   * stopAuthentication and resetForResume.
   */
  private var verifying = false
  /**
   * Set by submitEntry to the touch or rotation point; animateRevealDefault falls back to the
   * screen centre while it is null.
   */
  private var revealCenter: Point? = null
  /**
   * Filled on a fatal fingerprint failure and shown, then cleared, the next time EntryNormalState
   * is entered.
   */
  private var pendingMessage: CharSequence? = null
  /**
   * Read with !! by FingerprintErrorState; showAuthResult always sets it, to "" at worst, before
   * entering that state.
   */
  private var fingerprintMessage: CharSequence? = null

  /**
   * Run on a long press of the unlock button and on a click of the forgot button; null makes both
   * do nothing.
   */
  private var dismissAction: Runnable? = null
  private var entryShown = false

  /**
   * Size of the default display, used as the reveal fallback.
   */
  private fun getScreenSize(): Point {
    return getSize(getDisplay())
  }

  /**
   * Set true only when construction starts in the fingerprint state; cleared on a fatal
   * fingerprint failure and by resetForResume. EntryNormalState uses it to decide whether the
   * fingerprint button stays visible.
   */
  private var showFingerprintIcon = false

  /**
   * Listeners and visibilities are wired first; the starting state is chosen and entered last,
   * once the layout is ready.
   */
  init {
    getFingerprintButtonView(rootLayout).setOnClickListener(toggleClickListener)

    getUnlockButtonView(rootLayout).setOnLongClickListener {
      dismissAction?.run()
      true
    }
    getUnlockButtonView(rootLayout).animateToVisibility(!hideIcon)

    // Hide the entry view until the entry animation shows it
    if (!entryShown && showEntryAnimation) {
      // entryShown is still false during construction, so this depends only on showEntryAnimation;
      // the view stays transparent until the fade below runs.
      getDefaultEntryView(rootLayout).alpha = 0f
    }
    getForgotButtonView(rootLayout).animateToVisibility(!hideForgotPinBtn)
    getForgotButtonView(rootLayout).setOnClickListener {
      dismissAction?.run()
    }

    if (showEntryAnimation) {
      // If the entry view already has a layout, it fades in at once; otherwise the fade waits for
      // the first global layout.
      rootLayout.onAttachToWindow = {
        val entryView = getDefaultEntryView(rootLayout)
        if (ViewCompat.isLaidOut(entryView)) {
          entryShown = true
          getDefaultEntryView(rootLayout)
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
              // The listener removes itself first so that later layout passes do not restart the
              // fade.
              entryView.viewTreeObserver.removeOnGlobalLayoutListener(this)
              entryShown = true
              getDefaultEntryView(rootLayout)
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

    // A saved unlock time still in the future means the lockout is resumed in LockedState.
    if (lockEndTime > System.currentTimeMillis()) {
      currentState = lockedState
    } else {
      // Fingerprint starts first only when all four conditions hold: entry not disabled,
      // fingerprint lock enabled in settings, hardware present and at least one fingerprint
      // enrolled.
      if (!disableFingerprintEntry && lockScreenSettings.isFingerPin && BiometricSupport.isHardwareAvailable() && BiometricSupport.hasEnrolledFingerprints()) {
        showFingerprintIcon = true
        currentState = fingerprintState
      } else {
        currentState = entryState
      }
    }
    // The first state is assigned and entered directly instead of going through setState.
    currentState!!.onEnter()
  }

  fun setDismissAction(dismissAction: Runnable?) {
    this.dismissAction = dismissAction
  }

  /**
   * Clears the stored try count in lockScreenSettings (the failedAttempts field is left as is),
   * then runs a 200 ms decelerating hide animation from the given point. The end callback is
   * posted through UiHandler rather than run inside the animator listener.
   */
  fun animateReveal(
    x: Int,
    y: Int,
    onAnimationEnd: Runnable?
  ) {
    // Reset failed tries
    lockScreenSettings.numberOfTries = 0

    val reveal = rootView.startHide(x, y)
    reveal.duration = 200
    reveal.interpolator = DecelerateInterpolator()
    reveal.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        if (onAnimationEnd != null)
        UiHandler.post(onAnimationEnd, isDebug)
      }
    })
    reveal.start()
  }

  /**
   * Example: on a 1080x1920 display with no entry submitted yet, the reveal starts at (540, 960).
   */
  fun animateRevealDefault(onAnimationEnd: Runnable?) {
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

  /**
   * Success path for fingerprint unlock: logs a biometric PIN_OPEN event, then submits an empty
   * entry with a reveal origin picked from the display rotation. Example on a 1080x1920 display at
   * ROTATION_0: (540, 1920) normally, (540, 480) when isPixel is true. At ROTATION_180 it is (540,
   * 0) normally and (540, 1440) when isPixel is true.
   */
  fun submitFromDisplayRotation() {
    val display = getDisplay()
    val screenDim = getSize(display)
    analytics.trackEvent(
      LoginEvents.PIN_OPEN,
      "type" to lockInputContainer.getKeypad().name,
      "unlock attempts" to lockScreenSettings.numberOfTries,
      "from" to from,
      "biometric" to true,
      "source" to "legacy"
    )
    val isPixel = DeviceInfo3.isPixelDevice()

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

  /**
   * Shows the text in the error colour, pushes the entry content down by 90 dp and hides the
   * unlock button.
   */
  fun showInstructions(instructions: String) {
    getImageTextView(rootLayout).text = instructions
    getImageTextView(rootLayout).visibility = View.VISIBLE
    (getImageTextView(rootLayout)
      .setTextColor(
        ContextCompat.getColor(
          context,
          ColorRes3.error_text
        )
      ))
    (getEntryContentView(rootLayout).layoutParams as FrameLayout.LayoutParams)
      .topMargin = DensityUtils.dpToPixels(
      context,
      90
    )
    getUnlockButtonView(rootLayout).visibility = View.GONE
  }

  /**
   * Does nothing while a previous authentication is still active.
   */
  private fun startAuthentication() {
    if (verifying) {
      return
    }

    verifying = true

    // SUCCESS unlocks through submitFromDisplayRotation and both failure kinds go to
    // showAuthResult; any other result type is ignored and the subscription stays open. A stream
    // error is turned into a FATAL_FAILURE result, which sends the screen back to PIN entry.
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

  /**
   * Disposes the subscription, cancels the biometric prompt and clears verifying so that a later
   * startAuthentication can subscribe again.
   */
  private fun stopAuthentication() {
    disposables.clear()
    BiometricSupport.cancel()
    verifying = false
  }

  /**
   * Drops the fingerprint icon and, if a fingerprint state is showing, returns to PIN entry.
   * EntryNormalState.onEnter then hides the fingerprint button.
   */
  fun resetForResume() {
    showFingerprintIcon = false
    verifying = false
    if (currentState is FingerprintNormalState ||
      currentState is FingerprintErrorState
    ) {
      setState(entryState)
    }
  }

  /**
   * The cast expects the verifier to be a PasswordEntryInputVerifier, as the default one is. When
   * the real PIN is synced, only the verifier is updated and the UI is left alone.
   */
  fun applyPinSyncStatus(
    status: PinSyncState
  ) {
    (inputVerifier as PasswordEntryInputVerifier).pinSyncStatus = status
    if (status.isRealPinSynced) return
    // The message depends on whether a PIN hash was saved earlier.
    getImageTextView(rootLayout)
      .text = context.getText(
      if (passwordStorage.getLastSavedPinHash().isNotEmpty()) {
        StringResources.pin_sync_error_with_saved_pin
      } else {
        StringResources.pin_sync_error
      }
    )
    getImageTextView(rootLayout).visibility = View.VISIBLE
    getImageTextView(rootLayout)
      .setTextColor(
        ContextCompat.getColor(
          context,
          ColorRes3.error_text
        )
      )
    // The reset-PIN button is shown only when a saved PIN hash exists.
    getResetPinButtonView(rootLayout).animateToVisibility(passwordStorage.getLastSavedPinHash().isNotEmpty())
    getResetPinButtonView(rootLayout).text = context.getText(StringResources.pin_sync_action)
    (getEntryContentView(rootLayout).layoutParams as FrameLayout.LayoutParams)
      .topMargin = DensityUtils.dpToPixels(
      context,
      90
    )
    getUnlockButtonView(rootLayout).visibility = View.GONE
  }

  // Displayed children: 0 is PIN entry, 1 is the lockout view, 2 is fingerprint

  //region CURRENT STATES
  inner class EntryNormalState : State() {
    override val stateName = "ENTRY_NORMAL_STATE"

    /**
     * Re-enables input, stops any fingerprint authentication, brings the entry page to the front
     * and sets the fingerprint and forgot buttons to match the current flags.
     */
    override fun onEnter() {
      lockInputContainer.resettingPin = true
      lockInputContainer.isEnabled = true

      stopAuthentication()

      if (getDefaultEntryContainer(rootLayout).displayedChild
        != 0
      ) {
        getDefaultEntryContainer(rootLayout).displayedChild =
          0
      }

      if (showFingerprintIcon) {
        getFingerprintButtonView(rootLayout).setImageResource(DrawableResources.ic_fingerprint)
        getFingerprintButtonView(rootLayout).visibility = View.VISIBLE
      } else {
        getFingerprintButtonView(rootLayout).visibility = View.GONE
      }
      // The forgot button appears only after at least one failure and only when the constructor
      // did not hide it.
      if (getFailedAttempts() > 0) {
        if (!hideForgotPinBtn) {
          getForgotButtonView(rootLayout).visibility = View.VISIBLE
        }
      } else {
        getForgotButtonView(rootLayout).visibility = View.GONE
      }
      ErrorLogger.log("setting displayed child to %s", lockInputContainer.flipperIndex)

      getDefaultEntryView(rootLayout).displayedChild = lockInputContainer.flipperIndex
      lockInputContainer.isEnabled = true
      // Shows a message left by a fatal fingerprint failure once, then clears it.
      if (pendingMessage != null) {
        showInstructions(pendingMessage!!.toString())
        pendingMessage = null
      }
      background.resetTransition()
    }

    /**
     * Adding a digit is checked synchronously by verifyEntry, while removing one runs the
     * asynchronous validateEntry.
     */
    override fun onEntryAdded(entireEntry: String) {
      verifyEntry(entireEntry)
    }

    override fun onEntryRemoved(entireEntry: String) {
      validateEntry(entireEntry)
    }

    /**
     * Runs the verifier on the background scheduler and handles the result on the main thread,
     * showing the progress view meanwhile. A cancelled result returns early without updating
     * numberOfTries. An account failure calls handleAccountFailure and is then also counted as a
     * failed attempt, because it is not a success.
     */
    @SuppressLint("CheckResult")
    fun validateEntry(entry: String?) {
      if (entry == null) {
        return
      }

      lockInputContainer.resettingPin = false
      getProgressView(rootLayout).visibility = View.VISIBLE

      getInputVerifier().verify(
        context,
        lockScreenSettings.lockType,
        entry
      )
        .subscribeOn(SchedulerProvider.background())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
          onError = {
            lockInputContainer.resettingPin = true
            getProgressView(rootLayout).visibility = View.GONE
            analytics.trackEvent(
              LoginEvents.PIN_ERROR,
              "type" to lockInputContainer.getKeypad().name,
              "unlock attempts" to lockScreenSettings.numberOfTries + 1,
              "undo count" to lockInputContainer.inputCount,
              "from" to from
            )
            onFailedAttempt()
            UiHandler.runDelayed({ submitEntry(entry) }, 100)
            lockScreenSettings.numberOfTries = getFailedAttempts()
          },
          onSuccess = { result ->
            getProgressView(rootLayout).visibility = View.GONE
            lockInputContainer.resettingPin = true
            val results = LockScreenView.InputValidator.ValidationResult
            if (result == results.cancelled()) {
              return@subscribeBy
            }
            if (result == results.accountFailure()) {
              commonLogin.handleAccountFailure(context)
            }
            if (result == results.success()) {
              analytics.trackEvent(
                LoginEvents.PIN_OPEN,
                "type" to lockInputContainer.getKeypad().name,
                "unlock attempts" to lockScreenSettings.numberOfTries,
                "undo count" to lockInputContainer.inputCount,
                "from" to from,
                "source" to "legacy"
              )
              if (!isClientHandlesVerification()) {
                setFailedAttempts(0)
              }
              lockInputContainer.resettingPin = false
              // The touch point must be non-null here because of the !!.
              val point: Point = lockInputContainer.getTouchPoint()!!
              // The qualified call selects the three-argument submitEntry of the outer view, which
              // stores the reveal centre.
              this@LockScreenView2.submitEntry(point.x, point.y, entry)
            } else {
              analytics.trackEvent(
                LoginEvents.PIN_ERROR,
                "type" to lockInputContainer.getKeypad().name,
                "unlock attempts" to lockScreenSettings.numberOfTries + 1,
                "undo count" to lockInputContainer.inputCount,
                "from" to from
              )
              onFailedAttempt()
              UiHandler.runDelayed({ submitEntry(entry) }, 100)
            }
            lockScreenSettings.numberOfTries = getFailedAttempts()
          }
        )
    }

    /**
     * Blocks the calling thread until the verifier answers, passing true as the extra argument.
     * Only success and failure are handled; any other result leaves the screen unchanged. Unlike
     * validateEntry, the try count is stored before the delayed submitEntry is scheduled.
     */
    private fun verifyEntry(entry: String) {
      val results = LockScreenView.InputValidator.ValidationResult
      when (getInputVerifier().verify(
        context,
        lockScreenSettings.lockType,
        entry,
        true
      ).blockingGet()) {
        results.success() -> {
          analytics.trackEvent(
            LoginEvents.PIN_OPEN,
            "type" to lockInputContainer.getKeypad().name,
            "unlock attempts" to lockScreenSettings.numberOfTries,
            "undo count" to lockInputContainer.inputCount,
            "from" to from,
            "source" to "legacy"
          )

          if (!isClientHandlesVerification()) {
            setFailedAttempts(0)
          }

          lockInputContainer.resettingPin = false

          // Perform the next state action.
          val point: Point = lockInputContainer.getTouchPoint()!!

          this@LockScreenView2.submitEntry(point.x, point.y, entry)
        }
        results.failure() -> {
          analytics.trackEvent(
            LoginEvents.PIN_ERROR,
            "type" to lockInputContainer.getKeypad().name,
            "unlock attempts" to lockScreenSettings.numberOfTries + 1,
            "undo count" to lockInputContainer.inputCount,
            "from" to from
          )

          onFailedAttempt()
          lockScreenSettings.numberOfTries = getFailedAttempts()
          UiHandler.runDelayed({ submitEntry(entry) }, 100)
        }
      }
    }
  }

  inner class FingerprintNormalState : State() {
    override val stateName = "FINGERPRINT_NORMAL_STATE"

    /**
     * Forces the entry page, inflates the fingerprint page if it is still a stub, shows
     * instructions and starts listening on the sensor.
     */
    override fun onEnter() {
      if (getDefaultEntryContainer(rootLayout).displayedChild != 0) getDefaultEntryContainer(
        rootLayout
      ).displayedChild =
        0

      // The background transition is reversed unless currentState is this state, as at
      // construction, or the entry state.
      if (currentState !== this &&
        currentState !== entryState
      ) {
        background.reverseTransition(250)
      }

      // The first time, child 2 is a ViewStub and is inflated. After inflation the stub is
      // replaced in its parent, so the safe cast returns null and nothing is inflated again.
      val stub = getDefaultEntryView(rootLayout).getChildAt(
        2
      ) as? ViewStub
      stub?.inflate()

      getDefaultEntryView(rootLayout).displayedChild =
        2
      getFingerprintButtonView(rootLayout).visibility = View.VISIBLE
      // While fingerprint is shown, the button carries the keypad icon, so a click toggles back to
      // PIN entry.
      getFingerprintButtonView(rootLayout).setImageResource(lockInputContainer.getKeypad().icon)
      lockInputContainer.isEnabled = true
      showInstructions(context.getString(StringResources.fingerprint_instructions))
      startAuthentication()
    }
  }

  inner class LockedState : State() {
    /**
     * When the countdown animation ends, input is set to resetting and the screen returns to PIN
     * entry.
     */
    private val animationListener = object : Animation.AnimationListener {
      override fun onAnimationEnd(animation: Animation) {
        lockInputContainer.resettingPin = true
        setState(entryState)
      }

      override fun onAnimationRepeat(animation: Animation) {
      }

      override fun onAnimationStart(animation: Animation) {
      }
    }

    override val stateName = "LOCKED_STATE"

    override fun onEnter() {
      val currentTime: Long = System.currentTimeMillis()
      // A new lockout window starts only when the stored one has already ended or spans more than
      // the longest lockout of 320 seconds. A window that is still running, such as one restored
      // from settings at construction, resumes with its saved start and end times.
      if (lockEndTime < currentTime || lockEndTime - lockStartTime > TimeUnit.SECONDS.toMillis(10L * 32)) {
        // Start a new lockout period that doubles with each failed attempt, up to 32 times the base
        lockStartTime = currentTime
        // Example with base 10 s: 3 failures give 2^1 = 2 and 20 s, 4 give 40 s, and 7 or more are
        // capped at 2^5 = 32, which gives 320 s. A count of 2 gives 2^0 = 1. In debug the base is
        // 1 s.
        val multiplier = 2.0.pow(
          min(
            getFailedAttempts() - 2,
            5
          ).toDouble()
        )
          .toInt()
        val offset = (if (isDebug) 1 else 10) * 1000 * multiplier.toLong()
        lockEndTime = lockStartTime + offset
        // Persisted so that a recreated view restores the lockout through the check in init.
        lockScreenSettings.lockTime = lockStartTime
        lockScreenSettings.unlockTime = lockEndTime
        analytics.trackEvent(
          LoginEvents.PIN_SHOW_BREAKIN_TIMEOUT,
          "type" to lockScreenSettings.lockType.name,
          "unlock attempts" to getFailedAttempts()
        )
      }
      if (progressBar == null || messageView == null) {
        val viewStub =
          rootLayout.findViewById<View>(ButtonIds.lockout_stub) as ViewStub
        // The stub is inflated only once; the views found here are kept in the fields.
        val inflated = viewStub.inflate()
        progressBar =
          inflated.findViewById<View>(ButtonIds.lockout_progress) as CircleProgressBar
        messageView = inflated.findViewById<View>(ButtonIds.lockout_message) as TextView
      }
      // Child 1 of the entry container is the lockout view.
      getDefaultEntryContainer(rootLayout).displayedChild =
        1
      background.startTransition(250)
      lockInputContainer.resettingPin = false
      lockInputContainer.reset()
      // Counts down over the stored window, so a restored lockout shows only its remaining time.
      progressBar!!.startCountdown(
        lockStartTime, lockEndTime, animationListener
      )
      // Example: after 4 failures the message gets 4 and 40 (seconds). For a restored window it
      // shows the full window length, not the time remaining.
      messageView!!.text = context.getString(
        StringResources.lockout_message,
        getFailedAttempts(),
        TimeUnit.MILLISECONDS.toSeconds(lockEndTime - lockStartTime)
      )

      showError("")

      analytics.trackScreen(LoginEvents.PIN_SHOW_BREAKIN_TIMEOUT)
    }

  }

  inner class EntryErrorState : State() {
    /**
     * Handle for the delayed return to PIN entry.
     */
    private var timeoutTask: Future<*>? = null
    /**
     * Cancels the pending return and switches at once. The !! relies on onEnter having scheduled
     * the task first.
     */
    override fun onCancel() {
      timeoutTask!!.cancel(true)
      setState(entryState)
    }

    override val stateName = "ENTRY_ERROR_STATE"

    override fun onEnter() {
      if (getDefaultEntryContainer(rootLayout).displayedChild
        != 0
      ) {
        getDefaultEntryContainer(rootLayout).displayedChild =
          0
      }

      lockInputContainer.reset()
      // The error shows for 3 s before PIN entry comes back. The delayed submitEntry(entry)
      // scheduled by the failure path runs during this time.
      timeoutTask = UiHandler.runDelayed({ setState(entryState) }, 3000)
      background.startTransition(250)
      showError(context.getString(StringResources.entry_error))
    }
  }

  inner class FingerprintErrorState : State() {
    /**
     * Handle for the delayed return to the fingerprint state.
     */
    private var timeoutTask: Future<*>? = null

    override val stateName = "FINGERPRINT_ERROR_STATE"

    override fun onEnter() {
      if (getDefaultEntryContainer(rootLayout).displayedChild !=
        0
      ) {
        getDefaultEntryContainer(rootLayout).displayedChild =
          0
      }

      timeoutTask = UiHandler.runDelayed(
        { setState(fingerprintState) },
        3000 // Show message for 3 seconds, then switch back to fingerprint waiting state
      )
      background.startTransition(250)
      // Shows the message set by showAuthResult and shakes the entry view.
      showError(fingerprintMessage!!)
      getDefaultEntryView(rootLayout).startAnimation(shakeAnimation)
    }

    /**
     * Cancels a pending return, if one was scheduled.
     */
    override fun onAttach() {
      if (timeoutTask != null) {
        timeoutTask!!.cancel(true)
      }
    }

  }

  inner class NetworkErrorState : State() {
    /**
     * Subscription to the 5-second timer started in onEnter.
     */
    private var countdown: Disposable? = null

    /**
     * Reverses the background tint and disposes the timer if one was started; it is also called
     * from the timer's own callback.
     */
    private fun cancelCountdown() {
      background.reverseTransition(250)
      if (countdown != null) {
        countdown!!.dispose()
      }
    }

    override fun onCancel() {
      cancelCountdown()
      setState(entryState)
    }

    override val stateName = "NETWORK_ERROR_STATE"

    /**
     * Reading this property has side effects: each read stops the countdown, switches to PIN entry
     * and returns true.
     */
    override val isSatisfied: Boolean get() {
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
      background.startTransition(250)
      showError(context.getString(StringResources.network_error))
    }

  }
  //endregion

  fun getDisplay(): Display {
    // The default display comes from the window manager of this view's context.
    val windowManager: WindowManager =
      context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    return windowManager.defaultDisplay
  }

  /**
   * Fills a new Point with the display size.
   */
  private fun getSize(display: Display): Point {
    val screenSize = Point()
    display.getSize(screenSize)
    return screenSize
  }

  /**
   * A non-empty errorMessage takes priority; otherwise the message is mapped from currentError,
   * and errors not listed give null. The local variable shadows the field, which is why the
   * assignments below use this.
   */
  fun showAuthResult(result: AuthResult) {
    var fingerprintMessage: CharSequence? = null
    if (result.errorMessage?.isNotEmpty() == true) {
      fingerprintMessage = result.errorMessage
    } else when (result.currentError) {
      FingerprintError.NO_FINGERPRINTS_REGISTERED -> fingerprintMessage = context.getString(StringResources.fingerprint_not_enrolled)
      FingerprintError.SENSOR_FAILED -> fingerprintMessage = context.getString(StringResources.fingerprint_sensor_failed)
      FingerprintError.LOCKED_OUT, FingerprintError.TIMEOUT -> fingerprintMessage = context.getString(StringResources.fingerprint_locked_out)
      FingerprintError.AUTHENTICATION_FAILED -> fingerprintMessage = context.getString(StringResources.fingerprint_auth_failed)
      else -> fingerprintMessage = null
    }
    // A fatal failure stops the sensor and hides the fingerprint button for good, then shows the
    // message, if any, on the PIN screen. A non-fatal one shows the error state, which returns to
    // fingerprint after 3 s.
    if (result.resultType == AuthResult.ResultType.FATAL_FAILURE) {
      stopAuthentication()
      // Stop showing the fingerprint icon
      this.showFingerprintIcon = false
      this.pendingMessage = fingerprintMessage

      // Fall back to PIN entry, which shows the pending message.
      setState(entryState)
    } else {
      // Show a local error message and switch back to the normal FP state after three seconds.
      this.fingerprintMessage = fingerprintMessage ?: ""
      setState(fingerprintErrorState)
    }
  }

  /**
   * The stored point later sets the origin of animateRevealDefault.
   */
  private fun submitEntry(x: Int, y: Int, entry: String) {
    revealCenter = Point(x, y)
    submitFinalEntry(entry)
  }

  /**
   * Example: starting from a restored count of 1, the next failure makes 2 and shows the
   * entry-error state; the one after makes 3 and locks. Every later failure locks again, because
   * the count only returns to 0 after a success.
   */
  fun onFailedAttempt() {
    getProgressView(rootLayout).visibility = View.GONE
    // Lock after the third failed attempt
    setState(if (++failedAttempts >= 3) lockedState else entryErrorState)
  }

  /**
   * Mirrors the constructor flag; when it is true, a successful entry leaves the failure count
   * unchanged.
   */
  fun isClientHandlesVerification(): Boolean {
    return clientHandlesInputVerification
  }

  /**
   * Read by the lockout multiplier, the forgot-button rule and the stored try count.
   */
  fun getFailedAttempts(): Int {
    return failedAttempts
  }

  fun setFailedAttempts(failedAttempts: Int) {
    this.failedAttempts = failedAttempts
  }

  /**
   * Both verification paths read the verifier through this accessor.
   */
  fun getInputVerifier(): LockScreenView.InputValidator {
    return inputVerifier
  }

  companion object

}
