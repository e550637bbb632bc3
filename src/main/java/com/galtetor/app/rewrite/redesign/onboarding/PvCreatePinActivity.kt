package com.galtetor.app.rewrite.redesign.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.os.BundleCompat
import androidx.core.util.Pair
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import com.galtetor.app.rewrite.redesign.base.view.PvThemedActivity.ContentAppearance
import unnamed.BaseView3
import unnamed.ConfirmInputMethodPresenter
import unnamed.CreatePinBinding
import unnamed.CreatePinPresenter
import unnamed.DialogSource
import unnamed.LockType
import unnamed.NoOpNavigator
import unnamed.OnboardingSignupScreen
import unnamed.PinChangeDialog
import unnamed.Screen
import unnamed.ViewIds

class PvCreatePinActivity : PvBasePresenterActivity<BaseView3, CreatePinPresenter>(), BaseView3 {
    private lateinit var binding: CreatePinBinding
    private var pinSetupDone = false
    /**
     * Lazy, so the intent extras are read on first use, when createPresenter builds the presenter.
     * A missing or unreadable extra yields a default PvSignupDetails instead of failing.
     */
    private val signupDetails: PvSignupDetails by lazy { loadSignupDetails(this) }
    private lateinit var lockscreenView: ConfirmInputMethodPresenter

    override val isThemingEnabled: Boolean
        get() = pinSetupDone

    override fun createPresenter(): CreatePinPresenter {
        return CreatePinPresenter(signupDetails, App.settings.onboardingFlow)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applySystemBarAppearance(
            statusBarContentAppearance = ContentAppearance.INHERIT_THEME,
            navigationBarContentAppearance = ContentAppearance.DARK,
        )
        binding = CreatePinBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This is the signup flow, so the dialog offers no opt-out and no forgot-PIN link. The
        // user must finish entering a PIN.
        val delegate =
            PinChangeDialog(
                verifyCurrent = false,
                performPinActionsUpdate = false,
                source = DialogSource.SIGNUP,
                onDone = { entry, inputMethod ->
                    onPinEntered(this, entry, inputMethod)
                },
            )
        // The lock screen view is added on top of the inflated layout, so the PIN UI draws over
        // the binding's own children.
        lockscreenView = ConfirmInputMethodPresenter(this, LockType.PIN, delegate, NoOpNavigator())
        binding.root.addView(lockscreenView.createView())
    }

    /**
     * Pause and resume are forwarded so the lock screen stops and restarts along with the
     * activity.
     */
    override fun onPause() {
        super.onPause()
        lockscreenView.onStart()
    }

    override fun onResume() {
        super.onResume()
        lockscreenView.onAttachView()
    }

    /**
     * The shared-element names "divider" and "background" must match the transition names on the
     * signup screen, or no shared animation runs.
     */
    override fun getScreenExtras(screen: Screen): Bundle? {
        return when (screen) {
            is OnboardingSignupScreen ->
                ActivityOptionsCompat
                    .makeSceneTransitionAnimation(
                        this,
                        Pair(findViewById<View>(ViewIds.divider), "divider"),
                        Pair(findViewById<View>(ViewIds.background), "background"),
                    ).toBundle()
            else -> super.getScreenExtras(screen)
        }
    }

    companion object {
        fun createIntent(
            context: Context,
            signupDetails: PvSignupDetails,
        ) = Intent(context, PvCreatePinActivity::class.java).apply {
            putExtra("signup_details", signupDetails)
        }

        private fun onPinEntered(
            activity: PvCreatePinActivity,
            entry: String,
            inputMethod: LockType,
        ) {
            activity.presenter.submitPin(entry, inputMethod)
        }

        private fun loadSignupDetails(activity: PvCreatePinActivity): PvSignupDetails =
            activity.intent.extras?.let {
                // The key must match the one written in createIntent.
                BundleCompat.getParcelable(it, "signup_details", PvSignupDetails::class.java)
            } ?: PvSignupDetails()
    }
}
