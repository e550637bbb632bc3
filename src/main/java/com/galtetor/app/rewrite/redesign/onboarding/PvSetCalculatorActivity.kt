/*
 * Runs the onboarding demo of a calculator-disguised lock. A scaled-down calculator preview sits
 * above instruction text, with a themed lockscreen panel behind it, and the presenter moves
 * between stages by calling animateEntrance, showLockscreen, animateOut and animateOutCancelled.
 * Settings arrive through the intent built by Launcher.createIntent and are read lazily when the
 * presenter is created and views are inflated. The calculator and lockscreen listeners disable
 * their view and back callback before reporting to the presenter, and the animate methods turn
 * them back on. exitAnimating and panelAnimating stop the insets listener from repositioning
 * panels that are mid-animation, and demoComplete survives recreation through saved state.
 */
package com.galtetor.app.rewrite.redesign.onboarding

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.core.graphics.Insets
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import unnamed.CalculatorFragment
import unnamed.SignupCalculatorView
import unnamed.ActivitySetCalculatorBinding
import unnamed.LockscreenActions
import unnamed.NoOpNavigator
import unnamed.ResourceIds
import unnamed.SignupCalculatorPresenter
import unnamed.ThemedInputMethodScreen
import unnamed.AppTheme
import unnamed.dpToPx
import unnamed.getColoredHtmlString
import unnamed.setMargins

class PvSetCalculatorActivity : PvBasePresenterActivity<SignupCalculatorView, SignupCalculatorPresenter>(), SignupCalculatorView {
    override val isThemingEnabled: Boolean
        get() = interactive

    /**
     * Null when the intent has no extras or no "from" entry.
     */
    private val fromSource: String? by lazy { intent.extras?.getString("from") }
    /**
     * BundleCompat gives a typed parcelable read across API levels; a default PvSignupDetails is
     * used if the extra is absent.
     */
    private val signupDetails: PvSignupDetails by lazy {
        intent.extras?.let { BundleCompat.getParcelable(it, "signup_details", PvSignupDetails::class.java) }
            ?: PvSignupDetails()
    }
    /**
     * Drives both the inflater theme in onCreate and the primary colour used by the gradient and
     * the success text.
     */
    private val style: AppTheme by lazy { signupDetails.theme ?: AppTheme.DEFAULT }
    private lateinit var viewBinding: ActivitySetCalculatorBinding
    private lateinit var calculator: CalculatorFragment
    private lateinit var lockscreenContentView: ThemedInputMethodScreen
    /**
     * True from animateEntrance until animateOut or animateOutCancelled; while true the insets
     * listener leaves device.translationY to the running animation.
     */
    private var exitAnimating = false
    /**
     * Same role as exitAnimating for the lockscreen panel; set by showLockscreen.
     */
    private var panelAnimating = false
    private var interactive = false
    private var demoComplete = false
    /**
     * Last insets seen by the listener, so later animations can return panels to their inset-based
     * resting positions; NONE until the first dispatch.
     */
    private var systemInsets: Insets = Insets.NONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Wrapping the context applies the signup theme to the inflated layout rather than the
        // activity's own theme.
        val layoutInflater = LayoutInflater.from(ContextThemeWrapper(this, style.style))
        viewBinding = ActivitySetCalculatorBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // Pivots sit at top centre, so scaling keeps each panel's top edge in place and shrinks it
        // towards the middle.
        viewBinding.lockscreen.pivotX = resources.displayMetrics.widthPixels / 2f
        viewBinding.lockscreen.pivotY = 0f
        viewBinding.device.pivotX = resources.displayMetrics.widthPixels / 2f
        viewBinding.device.pivotY = 0f
        // Colour 0 is fully transparent, so the gradient fades from clear into the theme's primary
        // colour.
        viewBinding.gradient.topColor = 0
        viewBinding.gradient.bottomColor = style.getPrimaryColor(this)
        viewBinding.skipButton.setOnClickListener { presenter.onSkipCalculator() }
        viewBinding.actionButton.setOnClickListener { presenter.onShowInfo() }

        // Both values are needed to build the lockscreen; without them the presenter declines and
        // the rest of onCreate, including the calculator, back callbacks and insets listener, is
        // skipped.
        val pinType = signupDetails.pinType
        val pinEntry = signupDetails.pinEntry
        if (pinType == null || pinEntry == null) {
            presenter.onDecline()
            return
        }

        // Each callback restarts the lockscreen content, locks the panel and disables its back
        // callback before the presenter continues; showLockscreen is what re-enables them.
        val lockscreenActions = LockscreenActions(
            "onboarding calculator",
            pinEntry,
            {
                lockscreenContentView.onStart()
                viewBinding.lockscreen.setInteractable(false)
                lockscreenBackCallback.isEnabled = false
                presenter.showOptions()
            },
            {
                lockscreenContentView.onStart()
                viewBinding.lockscreen.setInteractable(false)
                lockscreenBackCallback.isEnabled = false
                presenter.hideOptions()
            }
        )
        lockscreenContentView = ThemedInputMethodScreen(
            this,
            pinType,
            lockscreenActions,
            NoOpNavigator(),
        )
        // The view must exist before onAttachView is called on the screen that built it.
        viewBinding.lockscreen.addView(lockscreenContentView.createView(style))
        lockscreenContentView.onAttachView()

        // Both listeners lock the device view and its back callback first, so no second tap or
        // back press reaches the calculator while the presenter transitions.
        calculator = CalculatorFragment(this, true, "onboarding")
        calculator.setOnEnableListener {
            viewBinding.device.setInteractable(false)
            calculatorBackCallback.isEnabled = false
            presenter.openCalculator()
        }
        calculator.setOnCloseListener {
            viewBinding.device.setInteractable(false)
            calculatorBackCallback.isEnabled = false
            presenter.onCalculatorDismissed()
        }
        // The preview is shown with input disabled and a finished sample calculation, so it reads
        // as a static picture until animateEntrance enables input.
        calculator.show(viewBinding.device, layoutInflater, false)
        calculator.dismissTooltip(false)
        calculator.setInputEnabled(false)
        calculator.appendInput("7\u00d7191")
        calculator.showAnswer("1,337")

        // Both callbacks start disabled; the dispatcher gives the most recently added enabled
        // callback priority, so the lockscreen wins when both are on.
        onBackPressedDispatcher.addCallback(calculatorBackCallback)
        onBackPressedDispatcher.addCallback(lockscreenBackCallback)

        // Buttons are padded by the bottom inset, and the device and lockscreen rest 50dp and 30dp
        // below the top inset. For example, a 24px top inset at density 2 gives
        // device.translationY 24 + 100 = 124. Returning CONSUMED stops children from applying the
        // insets again.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())
            viewBinding.buttons.setPadding(
                viewBinding.buttons.paddingLeft,
                viewBinding.buttons.paddingTop,
                viewBinding.buttons.paddingRight,
                insets.bottom,
            )
            if (!exitAnimating) {
                viewBinding.device.translationY = insets.top + dpToPx(50.0f)
            }
            if (!panelAnimating) {
                viewBinding.lockscreen.translationY = insets.top + dpToPx(30.0f)
            }
            viewBinding.icon.setMargins(top = insets.top + dpToPx(30.0f).toInt())
            calculator.applyInsets(insets)
            // Kept for animateOut and animateOutCancelled, which slide panels back to these same
            // offsets.
            systemInsets = insets
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * The views are rebuilt with their default text, so the success texts have to be reapplied
     * when a completed demo is restored.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        demoComplete = savedInstanceState.getBoolean("demo_complete", false)
        if (demoComplete) {
            showDemoComplete()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("demo_complete", demoComplete)
    }

    override fun createPresenter(): SignupCalculatorPresenter {
        return SignupCalculatorPresenter(
            fromSource,
            signupDetails,
            App.settings.onboardingFlow,
            App.appConfig
        )
    }

    /**
     * Pushes the instructions below the screen with a negative bottom margin, shrinks the icon
     * over 300ms, then after a 300ms delay grows the device preview to full size at the top. For a
     * 600px content block and a 20px spacer, the margin runs from 0 to -660.
     */
    override fun animateEntrance() {
        // Slide the content off the bottom of the screen
        val keyboardOffset = -viewBinding.content.height.toFloat()
        // The extra three spacer heights carry the content past the bottom edge, beyond its own
        // height.
        val lockHiddenOffset = keyboardOffset - viewBinding.spacer.height*3f
        ValueAnimator.ofFloat(0f, lockHiddenOffset).apply {
            addUpdateListener {
                val offset = it.animatedValue as Float
                viewBinding.content.setMargins(bottom = offset.toInt())
            }
            duration = 500
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        // Shrink the icon away
        viewBinding.icon.animate()
            .scaleX(0f)
            .scaleY(0f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setStartDelay(0)
            .setDuration(300)
            .start()

        // Grow into fullscreen
        viewBinding.device.animate()
            .scaleX(1f)
            .scaleY(1f)
            .translationY(0f)
            .setDuration(500)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setStartDelay(300)
            .setUpdateListener {
                // The corner radius falls linearly from 40dp to 0 as the device reaches
                // fullscreen.
                viewBinding.device.radius = dpToPx(40.0f) - dpToPx(40.0f) * it.animatedFraction
                // Input and back handling are only enabled once the device fully covers the
                // screen.
                if (it.animatedFraction >= 1f) {
                    viewBinding.device.setInteractable(true)
                    calculatorBackCallback.isEnabled = true
                    calculator.setAnimate(true)
                    calculator.setInputEnabled(true)
                }
            }
            .start()

        // Set right away so an insets pass during the animation cannot snap the device back to its
        // preview offset.
        exitAnimating = true
    }

    /**
     * Snaps the lockscreen to full size and full opacity at the top, then slides the device down
     * by its own height to reveal it. The null update listener drops the entrance listener so that
     * it cannot re-enable calculator input.
     */
    override fun showLockscreen() {
        lockscreenBackCallback.isEnabled = true
        viewBinding.lockscreen.setInteractable(true)
        viewBinding.lockscreen.translationY = 0f
        viewBinding.lockscreen.scaleX = 1f
        viewBinding.lockscreen.scaleY = 1f
        viewBinding.lockscreen.alpha = 1f
        viewBinding.lockscreen.radius = 0f

        viewBinding.device.animate()
            .translationY(viewBinding.device.height.toFloat())
            .setDuration(350)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setStartDelay(0)
            .setUpdateListener(null)
            .start()

        panelAnimating = true
    }

    /**
     * A successful finish first switches the texts to the success copy. Then the content margin
     * animates back to 0, the lockscreen shrinks to 0.65 scale at 0.6 alpha while its corners
     * round to 40dp, and the device returns to its preview spot.
     */
    override fun animateOut(isSuccess: Boolean) {
        if (isSuccess) {
            demoComplete = true
            showDemoComplete()
        }

        // The current negative bottom margin (for example -660) is the start value; 0 is used if
        // the layout params carry no margins.
        val offset = viewBinding.content.layoutParams.let { (it as? ViewGroup.MarginLayoutParams)?.bottomMargin } ?: 0
        ValueAnimator.ofInt(offset, 0).apply {
            addUpdateListener {
                val margin = it.animatedValue as Int
                viewBinding.content.setMargins(bottom = margin)
            }
            duration = 400
            startDelay = 200
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        // shrink back to bottom of screen
        viewBinding.lockscreen.animate()
            .scaleX(0.65f)
            .scaleY(0.65f)
            .alpha(0.6f)
            .translationY(systemInsets.top + dpToPx(30.0f))
            .setDuration(600)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setUpdateListener {
                viewBinding.lockscreen.radius = dpToPx(40.0f) * it.animatedFraction
            }
            .start()

        // The device is hidden below the screen at this point, so it is snapped to preview scale
        // and rounding before it slides back up.
        viewBinding.device.scaleX = 0.75f
        viewBinding.device.scaleY = 0.75f
        viewBinding.device.radius = dpToPx(40.0f)
        calculator.dismissTooltip(false)
        calculator.setInputEnabled(false)

        viewBinding.device.animate()
            .translationY(systemInsets.top + dpToPx(50.0f))
            .setDuration(500)
            .setStartDelay(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setUpdateListener(null)
            .start()

        // show the icon again after finish animating
        viewBinding.icon.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setStartDelay(600)
            .start()

        // Clearing both flags lets the insets listener position the panels again.
        exitAnimating = false
        panelAnimating = false
    }

    /**
     * Returns from the fullscreen calculator without having shown the lockscreen: the content
     * slides back and the device scales down to 0.75 while its corners round, and input is
     * disabled only when the animation ends.
     */
    override fun animateOutCancelled() {
        val offset = viewBinding.content.layoutParams.let { (it as? ViewGroup.MarginLayoutParams)?.bottomMargin } ?: 0
        ValueAnimator.ofInt(offset, 0).apply {
            addUpdateListener {
                val margin = it.animatedValue as Int
                viewBinding.content.setMargins(bottom = margin)
            }
            duration = 400
            startDelay = 200
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        // shrink back to bottom of screen
        viewBinding.device.animate()
            .translationY(systemInsets.top + dpToPx(50.0f))
            .scaleX(0.75f)
            .scaleY(0.75f)
            .setDuration(500)
            .setStartDelay(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setUpdateListener {
                viewBinding.device.radius = dpToPx(40.0f) * it.animatedFraction
                if (it.animatedFraction >= 1f) {
                    calculator.setInputEnabled(false)
                }
            }
            .start()

        // show the icon again after finish animating
        viewBinding.icon.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setStartDelay(600)
            .start()

        exitAnimating = false
        panelAnimating = false
    }

    /**
     * Also rebinds the action button from onShowInfo to onChooseYes, which changes what the button
     * does after a completed demo.
     */
    fun showDemoComplete() {
        viewBinding.title.setText(ResourceIds.rewrite_text_use_calc_all_success_title)
        viewBinding.description.text = this.getColoredHtmlString(
            style.getPrimaryColor(this),
            ResourceIds.rewrite_text_use_calc_all_success_paragraph
        )
        viewBinding.actionButton.setText(ResourceIds.rewrite_action_use_calc_all_success)
        viewBinding.actionButton.setOnClickListener { presenter.onChooseYes() }
    }

    /**
     * Property initialisers run during construction, so this callback exists before onCreate
     * registers it even though it is declared below.
     */
    private val calculatorBackCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            calculator.handleBack()
        }
    }

    /**
     * A back press on the lockscreen resets its presenter and does not leave the screen.
     */
    private val lockscreenBackCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            lockscreenContentView.resetPresenter()
        }
    }

    companion object Launcher {
        /**
         * The extra keys must match the ones read by fromSource and signupDetails.
         */
        fun createIntent(context: Context, from: String, signupDetails: PvSignupDetails): Intent {
            return Intent(context, PvSetCalculatorActivity::class.java).apply {
                putExtra("from", from)
                putExtra("signup_details", signupDetails)
            }
        }
    }
}
