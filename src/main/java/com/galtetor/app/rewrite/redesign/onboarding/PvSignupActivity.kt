/*
 * Hosts the email-entry step of signup and forwards every input event to a SignupPresenter, which
 * calls back through the EmailEntryView methods to update the screen. Signup details and the
 * referrer come from the launch intent; they are read lazily, so they are only touched once
 * onCreate or createPresenter needs them. Typing, Next and Skip all pass the normalized text from
 * readEmailInput to the presenter. The presenter's replies open dialogs whose buttons call back
 * into it, and setLoading locks the inputs and back navigation while a request is running.
 */
package com.galtetor.app.rewrite.redesign.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import com.galtetor.app.rewrite.redesign.base.view.PvThemedActivity
import com.galtetor.app.rewrite.redesign.extensions.setLinkClickListener
import unnamed.ActivityPvSignupBinding
import unnamed.AlertDialogBuilder
import unnamed.AppTheme
import unnamed.DeviceLocation
import unnamed.EmailEntryView
import unnamed.PvEmailSuggestion
import unnamed.R
import unnamed.SignupPresenter
import unnamed.getColoredHtmlString
import unnamed.requestFocusAndShowKeyboard
import unnamed.setMargins

class PvSignupActivity : PvBasePresenterActivity<EmailEntryView, SignupPresenter>(), EmailEntryView {
    companion object {
        /**
         * Both extras are read back by this activity: "from" in createPresenter and
         * "signup_details" in the signupDetails property.
         */
        fun createIntent(context: Context, from: String, signupDetails: PvSignupDetails): Intent =
            Intent(context, PvSignupActivity::class.java).apply {
                putExtra("from", from)
                putExtra("signup_details", signupDetails)
            }
    }

    /**
     * Created disabled; setLoading enables it only while loading, and an enabled callback takes
     * the back press, so the activity stays open during that time.
     */
    private class BackPressCallback : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // Enabled only while loading, so back presses are swallowed then
        }
    }

    private val backCallback = BackPressCallback()
    private var emailPrefilled = false
    private var active = false
    private lateinit var viewBinding: ActivityPvSignupBinding

    /**
     * Falls back to a default PvSignupDetails when the extras or the parcel are missing, so later
     * code never sees null.
     */
    private val signupDetails: PvSignupDetails by lazy {
        intent.extras?.let {
            BundleCompat.getParcelable(it, "signup_details", PvSignupDetails::class.java)
        } ?: PvSignupDetails()
    }

    private val themeStyle: AppTheme by lazy {
        signupDetails.theme ?: AppTheme.DEFAULT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applySystemBarAppearance(
            PvThemedActivity.ContentAppearance.INHERIT_THEME,
            PvThemedActivity.ContentAppearance.DARK
        )

        // Inflating through a ContextThemeWrapper applies the chosen theme style only to this
        // screen's views, not to the activity's own theme.
        viewBinding = ActivityPvSignupBinding
            .inflate(LayoutInflater.from(ContextThemeWrapper(this, themeStyle.style)))

        setContentView(viewBinding.root)

        viewBinding.toolbar.title = ""
        setSupportActionBar(viewBinding.toolbar)

        // Registered while still disabled, so back works normally until setLoading(true) enables
        // it.
        onBackPressedDispatcher.addCallback(backCallback)

        viewBinding.buttonSkip.setOnClickListener {
            presenter.startSignupFlow(readEmailInput())
        }

        viewBinding.emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any shown error is cleared on each keystroke before the presenter checks the new
                // text.
                viewBinding.emailEntryLayout.error = null
                presenter.onEmailTextChanged(readEmailInput())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        viewBinding.buttonNext.setOnClickListener {
            presenter.submitEmail(this, readEmailInput())
        }

        viewBinding.disclaimer.setLinkClickListener()

        // Side insets become root margins, the top inset pads the app bar, and the bottom inset
        // plus a dimension pads the bottom area. For example, a 900 px keyboard gives a bottom
        // padding of 900 px plus that dimension, which keeps the buttons above the keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets ->
            val systemBarsAndIme = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime()
            )

            viewBinding.root.setMargins(systemBarsAndIme.left, right = systemBarsAndIme.right)
            viewBinding.appBar.updatePadding(top = systemBarsAndIme.top)

            val imageButtonMargin = resources.getDimensionPixelSize(R.dimen.resource_px_16)
            viewBinding.bottomBackground.updatePadding(bottom = systemBarsAndIme.bottom + imageButtonMargin)

            // Returning CONSUMED stops child views from also receiving and applying these insets.
            WindowInsetsCompat.CONSUMED
        }
    }

    private fun readEmailInput(): String = viewBinding.emailInput.text?.toString()?.lowercase()?.trim() ?: ""

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()

        // The keyboard is only raised if the field already has focus once the enter animation
        // ends.
        if (viewBinding.emailInput.isFocused) {
            viewBinding.emailInput.requestFocusAndShowKeyboard()
        }
    }

    override fun onResume() {
        super.onResume()

        // Sends the current text again on every resume, so presenter state matches whatever is in
        // the field after returning to the screen.
        presenter.onEmailTextChanged(readEmailInput())
    }

    override fun createPresenter(): SignupPresenter {
        // Can be null when the activity was started without the "from" extra.
        val referer = intent.extras?.getString("from")
        val details = signupDetails
        return SignupPresenter(
            referer,
            details,
            App.settings.onboardingFlow,
            applicationContext,
            App.instance.rewriteManager,
            App.httpClient,
            App.apiClient,
            App.appConfig,
            App.accountStore.accountManifests.manifest(),
            App.settings.accountPinSync,
            App.settings.connectivityObserver,
            App.settings.emailDomainMatcher,
            App.settings.paywallManager,
            App.settings.appLockManager,
            DeviceLocation.create(this)
        )
    }

    /**
     * Continue starts signup with the given email; the other button asks the presenter to clear
     * the field.
     */
    override fun showEmailAddedWarning(email: String) {
        AlertDialogBuilder(this)
            .setTitle(R.string.email_entry_alert_title_warn)
            .setMessage(
                this.getColoredHtmlString(
                    ContextCompat.getColor(this, R.color.teal),
                    R.string.email_entry_alert_message_warn,
                    email
                )
            )
            .setPositiveButton(R.string.email_entry_alert_button_cta_warn) { _, _ ->
                presenter.startSignupFlow(email)
            }
            .setNegativeButton(R.string.email_entry_alert_button_cta2_warn) { _, _ ->
                presenter.clearEmailField()
            }
            .show()
    }

    /**
     * The neutral button swaps in the suggested address and then submits it. The positive button
     * submits the text as typed. Both pass true as the third argument, as every dialog-confirmed
     * submit in this class does.
     */
    override fun showSuggestion(suggestion: PvEmailSuggestion) {
        AlertDialogBuilder(this)
            .setTitle(getString(R.string.email_suggestion_title, suggestion.provider.displayName()))
            .setMessage(
                this.getColoredHtmlString(
                    ContextCompat.getColor(this, R.color.teal),
                    R.string.generic_domain_suggestion_body,
                    suggestion.inputEmail
                )
            )
            .setNeutralButton(getString(R.string.btn_use_suggested_domain, "@${suggestion.suggestedQualifiedDomain}")) { _, _ ->
                viewBinding.emailInput.setText(suggestion.suggestedEmail)
                // Reads the field again instead of using suggestion.suggestedEmail, so the
                // lowercase and trim from readEmailInput are applied.
                presenter.submitEmail(this, readEmailInput(), true)
            }
            .setPositiveButton(getString(R.string.btn_use_correct_email, "@${suggestion.inputQualifiedDomain}")) { _, _ ->
                presenter.submitEmail(this, readEmailInput(), true)
            }
            .show()
    }

    /**
     * Acknowledging only moves on to the signup flow with that email; no other choice is offered.
     */
    override fun showEmailTaken(email: String) {
        AlertDialogBuilder(this)
            .setTitle(R.string.email_in_use_title)
            .setMessage(getString(R.string.email_in_use_message, email))
            .setPositiveButton(R.string.btn_ok) { _, _ ->
                presenter.startSignupFlow(email)
            }
            .show()
    }

    /**
     * Fills in the field only the first time it is called; later calls are ignored so the user's
     * edits are not overwritten.
     */
    override fun validateEmail(email: String) {
        if (!emailPrefilled) {
            emailPrefilled = true
            viewBinding.emailInput.setText(email)
        }
    }

    /**
     * Sets the network error text under the email field; nothing else changes.
     */
    override fun showLoading() {
        viewBinding.emailEntryLayout.error = getString(R.string.email_entry_error_network)
    }

    /**
     * Calls finish directly, so the activity closes without running the reverse transition.
     */
    override fun finishAfterTransition() {
        super.finish()
    }

    override fun showError() {
        viewBinding.emailInput.apply {
            requestFocus()
            requestFocusAndShowKeyboard()
        }
    }

    override fun hideKeyboard() {
        // Sets the required-field error text on the entry layout; the keyboard itself is not
        // touched.
        viewBinding.emailEntryLayout.error = getString(R.string.email_entry_error_required)
    }

    /**
     * OK only closes the dialog (null listener); Continue hands the current input to
     * presenter.prefillEmail.
     */
    override fun showNoDomainError() {
        AlertDialogBuilder(this)
            .setTitle(R.string.email_entry_domain_error_title)
            .setMessage(R.string.email_entry_domain_error_body)
            .setPositiveButton(R.string.btn_ok, null)
            .setNegativeButton(R.string.btn_continue) { _, _ ->
                presenter.prefillEmail(readEmailInput())
            }
            .show()
    }

    override val isThemingEnabled: Boolean get() = active

    /**
     * Opens a mail app addressed to support with the user copied. When no app can handle mailto,
     * nothing happens, which avoids an ActivityNotFoundException.
     */
    override fun showConfirmation(userEmail: String) {
        val supportEmail = getString(R.string.contact_support_email)
        val messageIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.fromParts("mailto", supportEmail, null)
            putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
            putExtra(Intent.EXTRA_CC, arrayOf(userEmail))
        }
        if (messageIntent.resolveActivity(packageManager) != null) {
            startActivity(messageIntent)
        }
    }

    override fun setNextEnabled(isEnabled: Boolean) {
        viewBinding.buttonNext.isEnabled = isEnabled
    }

    /**
     * Disables the input and both buttons, shows progress on Next, and turns on back-press
     * blocking; false undoes all of it.
     */
    override fun setLoading(isLoading: Boolean) {
        viewBinding.emailInput.isEnabled = !isLoading
        viewBinding.buttonSkip.isEnabled = !isLoading
        viewBinding.buttonNext.isEnabled = !isLoading
        viewBinding.buttonNext.setInProgress(isLoading)
        backCallback.isEnabled = isLoading
    }

    /**
     * Use other clears the field through the presenter; the positive button submits the current
     * input unchanged, with true.
     */
    override fun showQualifiedDomain(qualifiedDomain: String) {
        AlertDialogBuilder(this)
            .setTitle(R.string.email_entry_subdomain_warning_title)
            .setMessage(
                this.getColoredHtmlString(
                    ContextCompat.getColor(this, R.color.teal),
                    R.string.generic_domain_suggestion_body,
                    "@$qualifiedDomain"
                )
            )
            .setNeutralButton(getString(R.string.email_entry_subdomain_warning_btn_use_other)) { _, _ ->
                presenter.clearEmailField()
            }
            .setPositiveButton(getString(R.string.btn_continue_as_is, "@${qualifiedDomain}")) { _, _ ->
                presenter.submitEmail(this, readEmailInput(), true)
            }
            .show()
    }

    /**
     * Shows an information dialog about verification; OK has a null listener, so it only closes
     * the dialog.
     */
    override fun hideSuggestions() {
        AlertDialogBuilder(this)
            .setTitle(R.string.verification_info_title)
            .setMessage(R.string.verification_info_text)
            .setPositiveButton(R.string.btn_ok, null)
            .show()
    }
}
