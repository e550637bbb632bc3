/*
 * Builds and animates the shared view layer of a lock screen: it inflates the layout under a
 * chosen theme, holds the current input view, and animates titles, error messages and switches
 * between input methods. createView must run before any other method that reads the binding,
 * because it fills the lateinit binding and inflater and sets the two colors that the animations
 * blend between. The presenter is created lazily on first use, becomes the listener of every
 * attached input view and is given this view through onAttachView. New input views are built into
 * either the main containers or the swap containers; the swap animations move them back into the
 * main containers when they finish. Two animators drive the error display, one fading the message
 * in and one fading it out, and each one cancels the other before it starts.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.children
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.App
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.sqrt

/**
 * Subclasses supply the presenter through createPresenter and must themselves implement V, because
 * onAttachView hands this object to the presenter cast as V. Only the lockStyle of the constructor
 * config is read.
 */
abstract class BaseLockScreenContentView<V : InputFlowView, C : DialogConfig, P : LockScreenPresenter<V, C>>(
    config: PinUnlockScreen?,
    val activity: AppCompatActivity,
    private val pvNavigator: ScreenNavigator
) : InputFlowView {
    /**
     * Dialog that hosts this content. close and setCancelable act on it, and they do nothing while
     * it is null.
     */
    var dialog: DismissibleDialog? = null

    /**
     * Replaced on every showInputMethod call and null until the first one, so the methods that
     * forward to it do nothing before then.
     */
    var inputView: BaseInputView? = null
        private set
    /**
     * Set by createView. Reading it earlier throws UninitializedPropertyAccessException, and so
     * does any method here that touches the views.
     */
    lateinit var viewBinding: LockScreenBinding
    lateinit var localLayoutInflater: LayoutInflater
    /**
     * Fade-in animator started by showMessage. It is non-null only while running, and hideError
     * cancels it.
     */
    private var alphaAnimator: ValueAnimator? = null

    /**
     * Fade-out animator started by hideError. showMessage cancels it before showing a new message.
     */
    private var errorAnimator: ValueAnimator? = null

    /**
     * Taken from the app theme in createView and 0 until then. It is the resting tint of the
     * dividers and input backgrounds.
     */
    var primaryColor: Int = 0
        private set
    /**
     * Error color loaded in createView. It is the color that showMessage blends toward and that
     * hideError blends away from.
     */
    var secondaryColor: Int = 0
        private set

    /**
     * Pending 100 ms timer from hideProgress. It is null once the timer fires or showError
     * disposes it.
     */
    private var delayDisposable: Disposable? = null
    /**
     * The presenter is created on the first read of presenter rather than at construction, and
     * setEnabler runs only that once. Kotlin's default lazy makes the creation synchronized.
     */
    private val presenterLazy = lazy { (createPresenter().apply { setEnabler(pvNavigator) }) }

    val presenter: P
        get() = presenterLazy.value

    abstract fun createPresenter(): P

    /**
     * Remembered so that attachInput can apply it to input views built after setLogoVisible was
     * called; it defaults to shown.
     */
    private var logoVisible: Boolean = true

    var style: LockStyle? = null
        private set

    init {
        // If the config or its lockStyle is null, style stays null, and showMessage then falls
        // back to primaryColor for its start color.
        if (config?.lockStyle != null) {
            style = config.lockStyle
        }
    }

    open fun close() {
        dialog?.dismiss()
    }

    /**
     * Same effect as hideError.
     */
    override fun close2() = hideError()

    override fun hideError() {
        // Cancelling does not run the last frame of the fade-in, so the onAnimationEnd callback
        // passed to showMessage is not called.
        alphaAnimator?.cancel()
        alphaAnimator = null
        // When a fade-out is already running, or the message is not shown, the colors are reset to
        // primaryColor at once. Only a visible message with no running fade-out gets the 300 ms
        // animation.
        if (errorAnimator != null || !(viewBinding.textErrorMessage.visibility == View.VISIBLE)) {
            viewBinding.textErrorMessage.hide()
            viewBinding.backgroundInput.topColor = primaryColor
            viewBinding.backgroundInputSwap.topColor = primaryColor
            viewBinding.divider.imageTintList = ColorStateList.valueOf(primaryColor)
            viewBinding.dividerSwap.imageTintList = ColorStateList.valueOf(primaryColor)
            errorAnimator = null
        } else {
            errorAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    // Each frame blends between secondaryColor and primaryColor by the animated
                    // fraction; at 0.5 the tint is halfway between them. The error text fades out
                    // while the subtitle fades back in.
                    val color = secondaryColor.blendColors(primaryColor, value)
                    viewBinding.textErrorMessage.alpha = 1 - value
                    viewBinding.textPageSubtitle.alpha = value
                    viewBinding.divider.imageTintList = ColorStateList.valueOf(color)
                    viewBinding.dividerSwap.imageTintList = ColorStateList.valueOf(color)
                    viewBinding.backgroundInput.topColor = color
                    viewBinding.backgroundInputSwap.topColor = color
                    // Only the final frame reaches 1, so the message is hidden and the animator is
                    // cleared exactly when the fade ends.
                    if (value >= 1f) {
                        viewBinding.textErrorMessage.hide()
                        errorAnimator = null
                    }
                }
                start()
            }
        }
    }

    /**
     * Turns a LockScreenText into a localized string, or into null when the text is null, which
     * setTitles uses to hide the view.
     */
    fun resolveText(text: LockScreenText?): String? {
        if (text == null) {
            return null
        }
        // Without a lock type the text is worded for a PIN.
        val lockType = text.lockType ?: LockType.PIN

        val typeString = activity.getString(lockType.nameRes)
        // In decoy mode the type name is wrapped in the decoyInputType format. For example, CREATE
        // with PATTERN formats createPattern with that wrapped name instead of the plain name.
        val withPrefix = when (text.decoyMode) {
            DecoyMode.DECOY -> activity.getString(LockStrings.decoyInputType, typeString)
            else -> typeString
        }
        return when (text.message) {
            PinMessage.CONFIRM_CURRENT -> activity.getString(LockStrings.confirmCurrentInput, withPrefix)
            PinMessage.INPUT_INCORRECT -> activity.getString(LockStrings.inputIncorrect)
            PinMessage.CREATE -> when (lockType) {
                LockType.PATTERN -> activity.getString(LockStrings.createPattern, withPrefix)
                else -> activity.getString(LockStrings.createPin, withPrefix)
            }

            PinMessage.CREATE_HINT -> when (lockType) {
                LockType.PATTERN -> activity.getString(LockStrings.createPatternHint)
                else -> activity.getString(LockStrings.createPinHint)
            }

            PinMessage.CONFIRM -> activity.getString(LockStrings.confirmInput, withPrefix)
            // Uses the plain type name even in decoy mode.
            PinMessage.SWITCH_INPUT_TYPE -> activity.getString(LockStrings.switchInputType, typeString)
            PinMessage.INPUT_MISMATCH -> activity.getString(LockStrings.inputMismatch, withPrefix)
            // A too-short input shows the same hint text as CREATE_HINT.
            PinMessage.INPUT_TOO_SHORT -> when (lockType) {
                LockType.PATTERN -> activity.getString(LockStrings.createPatternHint)
                else -> activity.getString(LockStrings.createPinHint)
            }

            PinMessage.ERROR_NEW_PIN_IS_THE_SAME -> activity.getString(LockStrings.errorNewInputIsSame, withPrefix)
            PinMessage.ERROR_STARTS_WITH_REAL -> when (text.decoyMode) {
                // The decoy variant receives both the prefixed name and the plain type name.
                DecoyMode.DECOY -> activity.getString(LockStrings.errorDecoyStartsWithReal, withPrefix, typeString)
                else -> activity.getString(LockStrings.errorStartsWithReal, withPrefix, typeString)
            }

            PinMessage.ERROR_UPDATING_PIN -> activity.getString(LockStrings.errorUpdatingInput, withPrefix)
            PinMessage.ENTER_PIN -> activity.getString(StringResources.enterPin)
            PinMessage.PIN_CHANGED -> activity.getString(StringResources.pinChanged)
            PinMessage.PIN_CHANGED_HINT -> activity.getString(StringResources.pinChangedHint)
        }
    }

    /**
     * Resets the current input view; nothing else on the screen changes.
     */
    override fun showProgress() {
        inputView?.reset()
    }

    override fun hideProgress() {
        // Disposing first keeps at most one timer pending when this method is called repeatedly.
        // When the timer fires, the action button becomes fully transparent while the indicator
        // shows.
        delayDisposable?.dispose()
        // Show the progress indicator only if the work takes longer than a short delay
        delayDisposable = Observable.timer(100, TimeUnit.MILLISECONDS)
            .subscribeObservable {
                viewBinding.progress.show()
                viewBinding.buttonPageAction.alpha = 0f
                delayDisposable = null
            }
    }

    /**
     * A call within 100 ms of hideProgress disposes the timer before it fires, so the indicator
     * never appears. Otherwise this reverses what the timer did.
     */
    override fun showError() {
        delayDisposable?.dispose()
        delayDisposable = null
        viewBinding.progress.hide()
        viewBinding.buttonPageAction.alpha = 1f
    }

    /**
     * Runs onAnimationEnd in every branch: after the animation ends, right away when the root is
     * detached, or right away when creating the animator throws.
     */
    fun animateCircularReveal(onAnimationEnd: () -> Unit) {
        if (viewBinding.root.isAttachedToWindow) {
            try {
                // Get screen dimensions
                val screenWidth = activity.resources.displayMetrics.widthPixels
                val screenHeight = activity.resources.displayMetrics.heightPixels

                // Start from bottom center
                val startX = screenWidth / 2
                val startY = (screenHeight * 3) / 4  // 75% down the screen

                // Distance to the top corners, plus 10% padding
                val finalRadius = sqrt((startX * startX + startY * startY).toFloat()) * 1.1f

                // The radius runs from large to zero, so the content shrinks into the start point
                // and is hidden. It is not revealed.
                val anim = ViewAnimationUtils.createCircularReveal(
                    viewBinding.root,
                    startX,
                    startY,
                    finalRadius,  // Start radius - large enough to cover everything
                    0f  // End radius - collapses to the start point
                )
                anim.duration = 300
                anim.interpolator = AccelerateInterpolator()  // Speed up as it goes
                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        onAnimationEnd()
                    }
                })
                anim.start()
            } catch (e: Exception) {
                // Fallback if circular reveal fails - just finish immediately
                onAnimationEnd()
            }
        } else {
            // View not attached, just proceed immediately
            onAnimationEnd()
        }
    }

    override fun showActionTitle(title: LockScreenText, onAction: () -> Unit) {
        // Each call replaces the click listener, so only the latest onAction runs.
        with(viewBinding.buttonPageAction) {
            text = resolveText(title)
            show()
            setOnClickListener { onAction() }
        }
    }

    override fun setToolbarVisible(isVisible: Boolean) {
        inputView?.onVisibilityChanged(isVisible)
    }

    override fun hideAll() {
        viewBinding.buttonPageAction.hide()
    }

    override fun setInputEnabled(isInputEnabled: Boolean) {
        inputView?.setEnabled(isInputEnabled)
    }

    @CallSuper
    open fun applyStyle(style: LockStyle) {

    }

    override fun setLogoVisible(isLogoVisible: Boolean) {
        this.logoVisible = isLogoVisible
        inputView?.setLogoVisible(isLogoVisible)
    }

    override fun setEnabledState(isEnabled: Boolean) {
        inputView?.onEnabledChanged(isEnabled)
    }

    /**
     * A null title or subtitle gets null text and is hidden rather than left with old text.
     */
    override fun setTitles(title: LockScreenText?, subtitle: LockScreenText?) {
        viewBinding.textPageTitle.text = resolveText(title)
        viewBinding.textPageTitle.setVisible(title != null)
        viewBinding.textPageSubtitle.text = resolveText(subtitle)
        viewBinding.textPageSubtitle.setVisible(subtitle != null)
    }

    fun resetPresenter() {
        presenter.invokeConfigAction()
    }

    /**
     * approveButtonEnabled and approveButtonVisible reach the new view only on the animated path.
     */
    override fun showInputMethod(
        inputMethod: LockType,
        isHideTouchesEnabled: Boolean,
        animate: Boolean,
        isForward: Boolean,
        approveButtonVisible: Boolean,
        approveButtonEnabled: Boolean
    ) {
        // PATTERN builds a PinStyleView, and every other lock type builds a PinKeypadView.
        val currentView = when (inputMethod) {
            LockType.PATTERN -> PinStyleView()
            else -> PinKeypadView()
        }

        if (animate) {
            with(currentView) {
                // Built into the swap containers so the old view stays visible while
                // animateInputSwap flips it out.
                attachInput(this, viewBinding.inputContainerSwap, viewBinding.inputDisplayContainerSwap)
                this.onEnabledChanged(approveButtonEnabled)
                this.onVisibilityChanged(approveButtonVisible)
                animateInputSwap(isForward)
            }
        } else {
            // Without animation, the new view replaces the old one in the main containers at once.
            attachInput(currentView, viewBinding.inputContainer, viewBinding.inputDisplayContainer)
        }
        currentView.setInputVisible(!isHideTouchesEnabled)
        // Stored last, so inputView still refers to the previous view while the new one is being
        // attached.
        inputView = currentView
    }

    override fun setForward(isForward: Boolean) {
        // The offset is one screen width, negated for backward. With a width of 1080 going
        // forward, the swap background slides from 1080 to 540 and the current one from 0 to −540,
        // and both are then reset or hidden.
        var offset = activity.resources.displayMetrics.widthPixels.toFloat()
        if (!isForward) {
            offset *= -1f
        }
        val half = offset / 2f
        viewBinding.dividerSwap.translationX = offset
        viewBinding.backgroundInputSwap.translationX = offset
        viewBinding.dividerSwap.show()
        viewBinding.backgroundInputSwap.show()
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                // Slide the current input background out and the swap background in by half a screen
                val shift = -1f * value * half
                viewBinding.backgroundInput.translationX = shift
                viewBinding.divider.translationX = shift
                viewBinding.backgroundInputSwap.translationX = offset - half * value
                viewBinding.dividerSwap.translationX = offset - half * value
                // Exact comparison with 1 works because the final frame of a ValueAnimator uses
                // the end value.
                if (value == 1f) {
                    viewBinding.divider.translationX = 0f
                    viewBinding.backgroundInput.translationX = 0f
                    viewBinding.dividerSwap.hide()
                    viewBinding.backgroundInputSwap.hide()
                }
            }
            start()
        }
    }

    override fun showMessage(message: LockScreenText?, onAnimationEnd: () -> Unit) {
        // Stops any fade-out from hideError so it cannot reset the colors under the new message.
        errorAnimator?.cancel()
        errorAnimator = null
        viewBinding.textErrorMessage.text = resolveText(message)
        viewBinding.textErrorMessage.show()
        inputView?.setAnimationDuration(500)
        // The same Animation instance is started on both input containers, so they move in step.
        val animation = AnimationUtils.loadAnimation(activity, AnimRes.inputError)
        viewBinding.inputDisplayContainer.startAnimation(animation)
        viewBinding.inputContainer.startAnimation(animation)
        // The start color is the style's INPUT_TOP text color when a style supplies one, and
        // primaryColor otherwise.
        val topColor = style?.elements?.get(OverlayElement.INPUT_TOP)?.textColor ?: primaryColor
        alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                val color = topColor.blendColors(secondaryColor, value)
                viewBinding.textErrorMessage.alpha = value
                viewBinding.textPageSubtitle.alpha = 1 - value
                viewBinding.divider.imageTintList =
                    ColorStateList.valueOf(color)
                viewBinding.dividerSwap.imageTintList = ColorStateList.valueOf(color)
                viewBinding.backgroundInput.topColor = color
                viewBinding.backgroundInputSwap.topColor = color
                // The second argument is true only on the final frame.
                inputView?.setColor(color, value >= 1f)
                if (value >= 1f) {
                    alphaAnimator = null
                    // Runs only if the animation reaches 1. hideError cancels it earlier without
                    // calling this.
                    onAnimationEnd()
                }
            }
            start()
        }
    }

    override fun setRetryAction(onRetry: () -> Unit) {
        // The dialog is themed through a wrapper. Cancel only dismisses it, and Retry calls
        // onRetry.
        val dialog = ContextThemeWrapper(activity, ThemeResources.dialogTheme).let { wrapper ->
            AlertDialogBuilder(wrapper)
                .withTitle(LockStrings.retryTitle)
                .withMessage(LockStrings.retryMessage)
                .setNegativeButton(LockStrings.cancel, null)
                .setPositiveButton(LockStrings.retry) { _, _ -> onRetry() }
                .create()
        }
        dialog.showSafely()
    }

    fun animateInputSwap(isForward: Boolean) {
        // Flips the input area toward the swap containers filled by showInputMethod, while the
        // display containers slide one screen width in the direction of travel.
        var offset = activity.resources.displayMetrics.widthPixels.toFloat()
        if (!isForward) {
            offset *= -1f
        }
        // A large camera distance keeps the rotationY flip from looking stretched by perspective.
        viewBinding.inputContainer.cameraDistance = viewBinding.root.dpToPx(8000f)
        viewBinding.inputContainerSwap.cameraDistance = viewBinding.root.dpToPx(8000f)
        viewBinding.inputContainerSwap.show()
        viewBinding.inputDisplayContainerSwap.show()
        viewBinding.inputDisplayContainerSwap.translationX = offset
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                // Flip both input containers around the Y axis, in the direction of travel
                if (isForward) {
                    // Going forward, the old container turns from 360° to 180° and the new one
                    // from 180° to 0°, ending face-on. Going backward, the angles run the other
                    // way.
                    viewBinding.inputContainer.rotationY = 360f - value * 180f
                    viewBinding.inputContainerSwap.rotationY = 180f - value * 180f
                } else {
                    viewBinding.inputContainer.rotationY = value * 180f
                    viewBinding.inputContainerSwap.rotationY = value * 180f + 180f
                }
                viewBinding.inputDisplayContainer.translationX = offset * -1f * value
                viewBinding.inputDisplayContainerSwap.translationX = offset * (1f - value)
                // Past the halfway point the swap side faces the user
                if (value >= 0.5f) {
                    viewBinding.inputContainer.alpha = 0f
                    viewBinding.inputContainerSwap.alpha = 1f
                }
                if (value == 1f) {
                    // Move the new input views back into the main container
                    viewBinding.inputContainer.removeAllViews()
                    for (view in viewBinding.inputContainerSwap.children) {
                        viewBinding.inputContainerSwap.removeView(view)
                        viewBinding.inputContainer.addView(view)
                    }
                    viewBinding.inputContainerSwap.hide()
                    viewBinding.inputDisplayContainer.removeAllViews()
                    // Copying the children to a list first lets removeView run inside the loop.
                    for (view in viewBinding.inputDisplayContainerSwap.children.toList()) {
                        viewBinding.inputDisplayContainerSwap.removeView(view)
                        viewBinding.inputDisplayContainer.addView(view)
                    }
                    viewBinding.inputDisplayContainerSwap.hide()
                    // Clears the transforms left by the flip so the main containers are in their
                    // resting state for the next swap.
                    viewBinding.inputDisplayContainer.translationX = 0f
                    viewBinding.inputContainer.rotationY = 0f
                    viewBinding.inputContainer.alpha = 1f
                    viewBinding.inputContainer.requestLayout()
                }
            }
            start()
        }
    }

    /**
     * Requires createView to have run, since it uses localLayoutInflater. The views are created
     * before removeAllViews, so the inflater can still read the container's layout parameters.
     */
    fun attachInput(input: BaseInputView, inputContainer: FrameLayout, displayContainer: FrameLayout) {
        // Create the input view and replace the container contents with it
        val view = input.createView(localLayoutInflater, inputContainer)

        inputContainer.removeAllViews()
        inputContainer.addView(view)

        // Same for the overlay view in the display container
        val displayView = input.createOverlayView(localLayoutInflater, displayContainer)

        displayContainer.removeAllViews()
        displayContainer.addView(displayView)

        // Set the listener
        input.listener = presenter
        input.setLogoVisible(logoVisible)
    }

    @CallSuper
    open fun createView(appTheme: AppTheme = App.settings.themeSettings().currentTheme()): View {
        // Passing true lets the theme style override attributes already set on the activity theme.
        activity.theme.applyStyle(appTheme.style, true)

        primaryColor = appTheme.getPrimaryColor(activity)
        secondaryColor = activity.getColorCompat(ColorRes2.errorColor)
        localLayoutInflater = LayoutInflater.from(
            ContextThemeWrapper(
                activity,
                appTheme.style
            )
        )
        viewBinding = LockScreenBinding.inflate(localLayoutInflater)
        viewBinding.backgroundInput.topColor = primaryColor
        viewBinding.backgroundInput.bottomColor = primaryColor
        viewBinding.backgroundInputSwap.topColor = primaryColor
        viewBinding.backgroundInputSwap.bottomColor = primaryColor
        // Moves the top and bottom guidelines inward by the system-bar and display-cutout insets,
        // so the content stays clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets ->
            with(insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())) {
                viewBinding.guidelineTop.setGuidelineBegin(top)
                viewBinding.guidelineBottom.setGuidelineEnd(bottom)
            }
            // Returning CONSUMED stops the insets from being passed on to child views.
            WindowInsetsCompat.CONSUMED
        }
        return viewBinding.root
    }

    override fun setVisible(isVisible: Boolean) {
        // Only the input container is shown or hidden; the display container and titles are left
        // as they are.
        viewBinding.inputContainer.setVisible(isVisible)
    }

    /**
     * Returns the current input view's maxLength, or 0 when there is no input view.
     */
    override fun getCurrentStep(): Int = inputView?.maxLength ?: 0

    override fun showStep(title: LockScreenText?, subtitle: LockScreenText?, isForward: Boolean, clearError: Boolean) {
        // Same offset rule as setForward: the new titles start one screen width away and slide in
        // while the old titles slide out the other way.
        var offset = activity.resources.displayMetrics.widthPixels.toFloat()
        if (!isForward) {
            offset *= -1f
        }
        with(viewBinding.textPageTitleSwap) {
            text = resolveText(title)
            setVisible(title != null)
            translationX = offset
            // Alpha is reset because showMessage and hideError may have changed the subtitle's
            // alpha.
            alpha = 1f
        }
        with(viewBinding.textPageSubtitleSwap) {
            text = resolveText(subtitle)
            setVisible(subtitle != null)
            translationX = offset
            alpha = 1f
        }
        // The error fades out only when asked to and only when it is currently visible.
        if (clearError && (viewBinding.textErrorMessage.visibility == View.VISIBLE)) {
            viewBinding.textErrorMessage.fadeOut()
        }
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                with(viewBinding.textPageTitle) {
                    translationX = offset * value * -1f
                }
                viewBinding.textPageSubtitle.translationX = offset * value * -1f
                with(viewBinding.textPageTitleSwap) {
                    translationX = offset * (1f - value)
                }
                viewBinding.textPageSubtitleSwap.translationX = offset * (1f - value)
                if (value == 1f) {
                    // On the last frame, the new text is copied into the main title views before
                    // the swap views are hidden, so the screen shows the same text throughout.
                    setTitles(title, subtitle)
                    viewBinding.textPageTitle.translationX = 0f
                    viewBinding.textPageSubtitle.translationX = 0f
                    viewBinding.textPageTitleSwap.hide()
                    viewBinding.textPageSubtitleSwap.hide()
                }
            }
            start()
        }
    }

    override fun setCancelable(isCancelable: Boolean) {
        // The navigation icon and its close action are set only when the content becomes
        // cancelable.
        dialog?.setCancelable(isCancelable)
        if (isCancelable) {
            viewBinding.toolbar.setNavigationIcon(DrawableIds.close)
            viewBinding.toolbar.setNavigationOnClickListener { close() }
        }
    }

    @CallSuper
    open fun onStart() {
        // Detaches this view from the presenter when the screen starts; onAttachView attaches it
        // again.
        presenter.detachView()
    }

    @CallSuper
    @Suppress("UNCHECKED_CAST")
    open fun onAttachView() {
        // V is erased at run time, so this cast is not checked here. Subclasses must implement V
        // for the presenter to use this view.
        presenter.attachViewIfChanged(this as V)
    }
}
