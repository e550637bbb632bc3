/*
 * Lets the user enter an email address and then wait for it to be verified, using two tabs: the
 * entry tab and the verification tab. User input goes to AddEmailPresenter, which drives the
 * screen back through the ShareInviteView callbacks. showInvite and showEmailAddress switch tabs,
 * showInviteSent enables the done button, and the error callbacks set messages on the email field.
 * An email passed through createIntent is handed to the presenter when it is created.
 */
package com.galtetor.app.rewrite.redesign.settings.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import unnamed.ActivityAddEmailBinding
import unnamed.AddEmailPresenter
import unnamed.DrawableIds
import unnamed.ResourceIds
import unnamed.ShareInviteView
import unnamed.gone
import unnamed.hideKeyboard
import unnamed.setMargins
import unnamed.setOnTextChangedAction
import unnamed.visible

class PvAddEmailActivity : PvBasePresenterPrivateActivity<ShareInviteView, AddEmailPresenter>(), ShareInviteView {

    private lateinit var binding: ActivityAddEmailBinding

    /**
     * Lazy, so the intent extra is read on first access, after the activity has its intent, rather
     * than during construction.
     */
    val initialEmail: String? by lazy { readEmailExtra() }

    override fun createPresenter(): AddEmailPresenter {
        return AddEmailPresenter(initialEmail, App.settings.emailVerificationManager, App.appConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAddEmailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(DrawableIds.homeIndicator)
        supportActionBar?.setTitle("")

        binding.buttonSubmit.setOnClickListener {
            hideKeyboard()
            presenter.onSubmitEmail(binding.editEmail.text.toString())
        }
        binding.editEmail.setOnTextChangedAction {
            presenter.onEmailChanged(binding.editEmail.text.toString())
        }
        // Any editor action submits. Returning true consumes the action, so no default IME
        // handling follows.
        binding.editEmail.setOnEditorActionListener { _, _, _ ->
            hideKeyboard()
            presenter.onSubmitEmail(binding.editEmail.text.toString())
            true
        }
        binding.buttonDone.setOnClickListener {
            // The done button hands control to presenter.showLoading rather than closing the
            // screen itself.
            presenter.showLoading()
        }

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemInset = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime())
            binding.root.setMargins(left = systemInset.left, right = systemInset.right)
            binding.root.setPadding(
                binding.root.paddingLeft,
                systemInset.top,
                binding.root.paddingRight,
                systemInset.bottom
            )

            // The insets are consumed, so child views do not apply them a second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // The toolbar's up button also routes through here, so both ways out trigger
        // resendVerification.
        presenter.resendVerification()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showProgress() {
        // Clears any error shown on the email field.
        binding.layoutEmail.error = null
    }

    override fun setSendEnabled(isEnabled: Boolean) {
        binding.buttonSubmit.isEnabled = isEnabled
    }

    override fun showEmailAddress(emailAddress: String) {
        binding.tabEmail.gone()
        binding.tabVerification.visible()

        binding.textVerifyProgress.visible()
        binding.verifyProgress.visible()
        binding.textVerifyDone.gone()
        // Stays disabled until showInviteSent.
        binding.buttonDone.isEnabled = false
        binding.textVerifyDescription.text = getString(ResourceIds.share_verify_add_email_already_sent, emailAddress)
    }

    override fun showResult(isSuccess: Boolean) {
        if (isSuccess) {
            // Without RESULT_OK, the caller receives the default canceled result.
            setResult(RESULT_OK)
        }
        finish()
    }

    override fun showInvite() {
        binding.tabEmail.visible()
        binding.tabVerification.gone()
    }

    override fun showInviteSent() {
        binding.textVerifyProgress.gone()
        binding.verifyProgress.gone()
        binding.textVerifyDone.visible()
        binding.buttonDone.isEnabled = true
    }

    override fun showError() {
        binding.layoutEmail.error = getString(ResourceIds.share_verify_add_error_empty)
    }

    override fun setEditingMode(isEditing: Boolean) {
        if (isEditing) {
            // A false value leaves the title as laid out.
            binding.textTitle.text = getString(ResourceIds.share_verify_add_email)
        }
    }

    override fun setEmailAddress(emailAddress: String?) {
        // A null address clears the field instead of leaving the old text.
        binding.editEmail.setText(emailAddress ?: "")
    }

    override fun onSendClicked() {
        binding.layoutEmail.error = getString(ResourceIds.share_add_error_bad_email)
    }

    override fun dismiss() {
        binding.layoutEmail.error = getString(ResourceIds.share_error_unknown)
    }

    companion object {
        fun createIntent(context: Context, email: String? = null): Intent {
            return Intent(context, PvAddEmailActivity::class.java).apply {
                // A null email is still put under "EMAIL", and readEmailExtra then returns null.
                putExtra("EMAIL", email)
            }
        }

        private fun PvAddEmailActivity.readEmailExtra(): String? {
            return intent.getStringExtra("EMAIL")
        }
    }
}
