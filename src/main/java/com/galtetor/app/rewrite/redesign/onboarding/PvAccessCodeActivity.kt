/*
 * Runs a screen where the user types an access code that a LoginPresenter checks. The activity
 * forwards every text change, button tap and dialog choice to the presenter. The presenter answers
 * through the AuthFlowView callbacks, which toggle loading, set field errors, open dialogs or
 * start other screens. The presenter is built from the launching intent's "from" and "preset_code"
 * extras, so the activity should be started with createIntent. While a submission loads,
 * setLoadingState locks the input and buttons and makes back presses do nothing.
 */
package com.galtetor.app.rewrite.redesign.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.App
import com.galtetor.app.lockscreen.setpassword.PasswordSetActivity
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import com.galtetor.app.rewrite.redesign.base.view.PvThemedActivity
import unnamed.AlertDialogBuilder
import unnamed.AlertDialogs
import unnamed.AuthFlowView
import unnamed.DimenResources2
import unnamed.FormBinding
import unnamed.LoginPresenter
import unnamed.ResourceIds
import unnamed.SnackbarBuilder
import unnamed.requestFocusAndShowKeyboard
import unnamed.setMargins
import unnamed.visibleIf

class PvAccessCodeActivity : PvBasePresenterActivity<AuthFlowView, LoginPresenter>(), AuthFlowView {
    /**
     * Starts disabled, and setLoadingState enables it only while loading, so back and Up are
     * swallowed during a submission.
     */
    private val backPressCallback = BackPressCallback()
    private lateinit var viewBinding: FormBinding
    private var busy = false

    companion object {
        /**
         * Both extras are read back in createPresenter under the same keys, and presetCode may be
         * null.
         */
        fun createIntent(context: Context, from: String, presetCode: String? = null): Intent {
            val intent = Intent(context, PvAccessCodeActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("preset_code", presetCode)
            return intent
        }
    }

    override fun createPresenter(): LoginPresenter {
        // Either extra can be missing, and then the presenter receives null for it.
        val from = intent.extras?.getString("from")
        val presetCode = intent.extras?.getString("preset_code")
        val dependencies = App.instance
        return LoginPresenter(from, presetCode, applicationContext, dependencies.rewriteManager,
                App.httpClient, App.apiClient, App.appConfig,
                App.accountStore.accountManifests.manifest(), App.settings.connectivityObserver, App.settings.appLockManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applySystemBarAppearance(PvThemedActivity.ContentAppearance.INHERIT_THEME, PvThemedActivity.ContentAppearance.DARK)

        viewBinding = FormBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.toolbar.title = ""
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
        // The Up button is also routed through this dispatcher in onOptionsItemSelected, so this
        // one callback blocks both back paths.
        onBackPressedDispatcher.addCallback(backPressCallback)

        // Appends AllCaps to the filters already on the field instead of replacing them, so limits
        // set in the layout stay in force; typing "ab12" shows "AB12".
        viewBinding.emailInput.filters = arrayOf(*viewBinding.emailInput.filters, InputFilter.AllCaps())
        viewBinding.emailInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Each edit clears any error shown by the error callbacks below, and the presenter
            // receives the normalized code on every keystroke.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                viewBinding.emailLayout.error = null
                presenter.onAccessCodeChanged(getEnteredCode())
            }
        })
        // progressButton submits the entered code, while submitButton only calls requestLogin and
        // sends no code.
        viewBinding.progressButton.setOnClickListener {
            presenter.submitAccessCode(this, getEnteredCode())
        }
        viewBinding.submitButton.setOnClickListener {
            presenter.requestLogin()
        }

        // Horizontal insets become root margins, the top inset pads the app bar, and the bottom
        // inset pads the content frame together with a fixed extra dimension. Because IME is
        // included, the bottom inset follows the keyboard: with an 800px keyboard the frame gets
        // 800px plus that padding. Returning CONSUMED keeps child views from applying the same
        // insets again.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
            // top and bottom margins keep their defaults
            viewBinding.root.setMargins(left = systemBarsInsets.left, right = systemBarsInsets.right)
            viewBinding.appBar.setPadding(viewBinding.appBar.paddingLeft,
                    systemBarsInsets.top, viewBinding.appBar.paddingRight,
                    viewBinding.appBar.paddingBottom)
            viewBinding.contentFrame.setPadding(viewBinding.contentFrame.paddingLeft,
                    viewBinding.contentFrame.paddingTop, viewBinding.contentFrame.paddingRight,
                    systemBarsInsets.bottom + resources.getDimensionPixelSize(DimenResources2.bottomBackgroundPadding))
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The keyboard is raised only after the enter transition ends, and only if the field
        // already holds focus.
        if (viewBinding.emailInput.isFocused) {
            viewBinding.emailInput.requestFocusAndShowKeyboard()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Goes through the dispatcher rather than finish(), so BackPressCallback can block Up
            // while loading.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Re-sends the current text on resume so the presenter matches the field again, for
        // example after returning from the mail app.
        presenter.onAccessCodeChanged(getEnteredCode())
    }

    override val isThemingEnabled: Boolean
        get() = busy

    /**
     * Swaps submitButton for progressBar, but unlike setLoadingState it leaves the input and back
     * handling alone.
     */
    override fun setBusy(isLoading: Boolean) {
        viewBinding.progressButton.isEnabled = !isLoading
        viewBinding.submitButton.isEnabled = !isLoading
        viewBinding.submitButton.visibleIf(!isLoading)
        viewBinding.progressBar.visibleIf(isLoading)
    }

    /**
     * Passing false undoes all five changes, which re-enables the field and both buttons and lets
     * back work again.
     */
    override fun setLoadingState(isLoading: Boolean) {
        viewBinding.progressButton.setInProgress(isLoading)
        viewBinding.progressButton.isEnabled = !isLoading
        viewBinding.submitButton.isEnabled = !isLoading
        viewBinding.emailInput.isEnabled = !isLoading
        backPressCallback.isEnabled = isLoading
    }

    override fun setButtonEnabled(isEnabled: Boolean) {
        viewBinding.progressButton.isEnabled = isEnabled
    }

    class BackPressCallback : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // noop
        }
    }

    override fun showLoading() {
        viewBinding.emailInput.requestFocus()
        // requestFocus runs first, then the helper both focuses the field and shows the keyboard.
        viewBinding.emailInput.requestFocusAndShowKeyboard()
    }

    override fun showEmail(userEmail: String) {
        // the support address receives the message
        val recipients = arrayOf(getString(ResourceIds.supportEmail))
        // the user's own address goes in CC
        val cc = arrayOf(userEmail)
        // The mailto URI carries the support address, and EXTRA_EMAIL repeats it for apps that
        // read the extra instead.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.fromParts("mailto", recipients[0], null)
            putExtra(Intent.EXTRA_EMAIL, recipients)
            putExtra(Intent.EXTRA_CC, cc)
        }
        // If no app handles SENDTO, nothing happens and no message is shown.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Uppercases and then trims, and null text gives ""; for example " ab12 " becomes "AB12".
     */
    private fun getEnteredCode(): String =
        viewBinding.emailInput.text?.toString()?.uppercase()?.trim() ?: ""

    override fun showHome() {
        SnackbarBuilder(viewBinding.root).setMessageRes(ResourceIds.genericError).build().show()
    }

    override fun showEmpty() {
        // The positive button closes this screen, and the negative one asks the presenter to show
        // the access code step again.
        AlertDialogBuilder(this)
                .setTitle(ResourceIds.accessCodeDialogTitle)
                .setMessage(ResourceIds.accessCodeLeaveMessage)
                .setPositiveButton(ResourceIds.returnToLogin) { _, _ -> finish() }
                .setNegativeButton(ResourceIds.tryAgain) { _, _ -> presenter.showAccessCode() }
                .show()
    }

    override fun showVerificationCode(code: String) {
        // setText fires the TextWatcher, so a preset code reaches onAccessCodeChanged exactly like
        // typed text.
        viewBinding.emailInput.setText(code)
    }

    override fun showError() {
        // This and the next four error texts stay on the field until the next edit clears them.
        viewBinding.emailLayout.error = getString(ResourceIds.accessCodeInvalid)
    }

    override fun showSending() {
        viewBinding.emailLayout.error = getString(ResourceIds.accessCodeAlreadyUsed)
    }

    override fun showSuccess() {
        viewBinding.emailLayout.error = getString(ResourceIds.accessCodeExpired)
    }

    override fun hideProgress() {
        // The positive button has a null listener, so it only dismisses the dialog.
        AlertDialogBuilder(this)
                .setTitle(ResourceIds.errorDialogTitle)
                .setMessage(ResourceIds.errorDialogMessage)
                .setPositiveButton(ResourceIds.ok, null)
                .show()
    }

    override fun showDialog() {
        viewBinding.emailLayout.error = getString(ResourceIds.accessCodeCheckFailed)
    }

    override fun showRetry() {
        // The listener passed in calls presenter.showAccessCodeError when used, and the dialog's
        // content comes from AlertDialogs.
        AlertDialogs.createSupportDialog(this) { _, _ -> presenter.showAccessCodeError() }
    }

    override fun clearInput() {
        // Starts PasswordSetActivity with "login" and two true flags and does not finish this
        // activity.
        startActivity(PasswordSetActivity.newIntent(this, "login", true, true))
    }

    override fun navigateToLogin(returnToLogin: Boolean) {
        // When returnToLogin is true, the button reads returnToLogin and closes the screen; when
        // false, it reads ok and only dismisses. The negative button always goes back to the
        // access code step through the presenter.
        val positive = if (returnToLogin) ResourceIds.returnToLogin else ResourceIds.ok
        AlertDialogBuilder(this)
                .setTitle(ResourceIds.accessCodeDialogTitle)
                .setMessage(ResourceIds.accessCodeDialogMessage)
                .setPositiveButton(positive) { _, _ -> if (returnToLogin) finish() }
                .setNegativeButton(ResourceIds.tryAgain) { _, _ -> presenter.showAccessCode() }
                .show()
    }
}
