/*
 * Hosts the welcome screen for OnboardingPresenter and receives its calls through
 * PrivateCloudListener: showLoading swaps in the shared-albums slogan, showContent reveals the
 * switchboard overrides button, and showError attaches the first-launch tutorial. The entrance
 * reads a Boolean intent extra that decides between showing the branding at once and fading it in
 * after the shared-element enter animation. Window insets are kept in a field so a tutorial
 * created after they arrive still gets them, and the buttons forward clicks to the presenter.
 */
package com.galtetor.app.rewrite.redesign.onboarding

import android.app.SharedElementCallback
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import unnamed.CalculatorFragment
import unnamed.PrivateCloudListener
import unnamed.StringRes2
import unnamed.ViewUtils
import unnamed.WelcomeBinding

class PvWelcomeActivity : PvBasePresenterActivity<PrivateCloudListener, OnboardingPresenter>(), PrivateCloudListener {
    private lateinit var viewBinding: WelcomeBinding
    /**
     * Lazy because the intent is not yet available while property initializers run; a missing
     * extra or extras bundle counts as true.
     */
    private val skipAnimationLazy = lazy {
        intent.extras?.getBoolean(EXTRA_SKIP_ANIMATED_ENTRANCE, true) ?: true
    }

    private val isSkipAnimatedEntrance: Boolean
        get() = skipAnimationLazy.value
    private var iconNeedsAnimation = false

    override val isThemingEnabled: Boolean = false

    private var windowInsets: Insets? = null

    /**
     * Sends back presses to the tutorial while enabled; it starts enabled and is turned off once
     * the tutorial is closed or enabled.
     */
    private class TutorialBackCallback(private val tutorial: CalculatorFragment) : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            tutorial.handleBack()
        }
    }

    private var tutorial: CalculatorFragment? = null
    override fun createPresenter(): OnboardingPresenter {
        return OnboardingPresenter(this, App.settings.onboardingFlow, App.accountStore.manifestStore().accountManifest(), App.accountStore.installState(), App.appConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = WelcomeBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.tourButton.setOnClickListener(::onTourButtonClick)
        viewBinding.skipButton.setOnClickListener(::onSkipButtonClick)
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root, ::onApplyWindowInsets)

        // When the extra is false, the branding views are shown at once, and the callback below
        // drops all shared elements so nothing animates in.
        if (!isSkipAnimatedEntrance) {
            ViewUtils.show(viewBinding.icon)
            ViewUtils.show(viewBinding.wordmark)
            ViewUtils.show(viewBinding.slogan)
        }

        setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
                super.onMapSharedElements(names, sharedElements)
                if (!isSkipAnimatedEntrance) {
                    names.clear()
                    sharedElements.clear()
                    return
                }

                // The icon is not shared, so hide it here and fade it in once the enter animation completes
                if (!names.contains("icon")) {
                    val binding = viewBinding
                    ViewUtils.hide(binding.icon)
                    iconNeedsAnimation = true
                }
            }
        })
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // Clearing the transition names keeps these views from being matched in later
        // shared-element transitions.
        viewBinding.icon.transitionName = null
        viewBinding.background.transitionName = null

        if (!isSkipAnimatedEntrance) return

        val interpolator = AccelerateDecelerateInterpolator()
        // Delays are staggered after the icon. With the icon fading in at 300, the wordmark starts
        // at 500 and the slogan at 700; without it, they start at 200 and 400.
        val baseDelay = if (iconNeedsAnimation) {
            ViewUtils.fadeIn(viewBinding.icon, 700, 300, interpolator)
            300L
        } else 0L
        ViewUtils.fadeIn(viewBinding.wordmark, 700, baseDelay + 200, interpolator)
        ViewUtils.fadeIn(viewBinding.slogan, 700, baseDelay + 400, interpolator)
    }

    override fun showLoading() = with (viewBinding) {
        slogan.setText(StringRes2.sharedAlbumsSlogan)
    }

    override fun showContent() = with (viewBinding) {
        ViewUtils.show(switchboardOverrides)
        switchboardOverrides.setOnClickListener(::onSwitchboardOverrideClick)
    }

    override fun showError() {
        val tutorialFragment = CalculatorFragment(this, true, "morpheus_first_launch").also { tutorial ->
            tutorial.attach(viewBinding.tutorialContainer, layoutInflater)
            windowInsets?.let { insets ->
                tutorial.applyInsets(insets)
            }
        }
        val backCallback = TutorialBackCallback(tutorialFragment)
        onBackPressedDispatcher.addCallback(backCallback)
        // Disabling the callback first lets the next back press reach the following handler
        // instead of looping back into the tutorial.
        tutorialFragment.setOnCloseListener {
            backCallback.isEnabled = false
            onBackPressedDispatcher.onBackPressed()
        }
        // Enabling the tutorial also stores the finished flag, so shouldShowTutorial is false on
        // later launches.
        tutorialFragment.setOnEnableListener {
            backCallback.isEnabled = false
            presenter.markTutorialFinished()
        }
        tutorial = tutorialFragment
    }

    /**
     * Calls finish directly, so the activity closes without running its return transition.
     */
    override fun finishAfterTransition() {
        super.finish()
    }

    private fun onTourButtonClick(view: View) {
        presenter.openScreensTour()
    }

    private fun onSkipButtonClick(view: View) {
        presenter.openSignUpScreen()
    }

    private fun onSwitchboardOverrideClick(view: View) {
        presenter.openSwitchboardOverrides()
    }

    private fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // Only the bottom inset is applied as padding, taken from the system bars and display
        // cutout insets combined.
        val sysWindow = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        val contents = viewBinding.root
        contents.setPadding(contents.paddingLeft, contents.paddingTop, contents.paddingRight,
                sysWindow.bottom)

        tutorial?.applyInsets(sysWindow)
        this.windowInsets = sysWindow

        // Returning CONSUMED stops these insets from being dispatched to child views.
        return WindowInsetsCompat.CONSUMED
    }

    companion object {
        private const val EXTRA_SKIP_ANIMATED_ENTRANCE = "shouldSkipAnimatedEntrance"

        /**
         * The shouldAnimateEntrance argument is stored under the skip-animation key and read back
         * as isSkipAnimatedEntrance.
         */
        fun createIntent(context: Context, shouldAnimateEntrance: Boolean = true): Intent {
            val i = Intent(context, PvWelcomeActivity::class.java)
            return i.putExtra(EXTRA_SKIP_ANIMATED_ENTRANCE, shouldAnimateEntrance)
        }
    }
}
