/*
 * Runs an account settings screen as the view half of a presenter pair. Taps on buttons, input
 * dialogs and per-email popup menus are forwarded to AccountSettingsPresenter. The presenter
 * answers through the AccountEmailView overrides, which fill the name and email fields, list extra
 * emails, show the account tier, and report outcomes as toasts, a progress dialog or title/message
 * dialogs. Each onResume builds a new lock screen over the content from the current lock status,
 * theme and pin preferences. State shared across these calls is the email adapter, the progress
 * dialog and the add-email dialog, which setPrimaryEnabled later closes or re-enables.
 */
package com.galtetor.app.settings.account

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.View
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager

import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterSlidingPrivateActivity
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.lockscreen.resetpassword.PasswordResetActivity
import com.safedk.android.utils.Logger

import unnamed.AccountEmail
import unnamed.AccountEmailView
import unnamed.AccountSettingsPresenter
import unnamed.AccountTier
import unnamed.CommonLoginSync
import unnamed.DebugFlags
import unnamed.DrawableIds
import unnamed.EntryAdapter
import unnamed.LayoutIds
import unnamed.LockScreenView
import unnamed.LockScreenView2
import unnamed.MenuIds
import unnamed.PluralRes
import unnamed.StringRes2
import unnamed.TextInputDialogBuilder
import unnamed.Theme
import unnamed.ViewIds
import unnamed.addEmailButton
import unnamed.createAndShowSafely
import unnamed.AlertDialogs.createInputDialog
import unnamed.AlertDialogs.createTitleMessageDialog
import unnamed.dismissSafely
import unnamed.emailField
import unnamed.emailList
import unnamed.errorView
import unnamed.TextViewFinders.findEmailText
import unnamed.TextViewFinders.findErrorText
import unnamed.dialog_input_text
import unnamed.getPluralString
import unnamed.toolbar
import unnamed.linkView
import unnamed.moreButton
import unnamed.nameField
import unnamed.refreshButton
import unnamed.statusView
import unnamed.trimmedText

/**
 * Both the presenter's view type and the implementer of that view, so the presenter calls straight
 * back into the overrides below.
 */
class AccountSettingsActivity: BasePresenterSlidingPrivateActivity<AccountEmailView, AccountSettingsPresenter>(), AccountEmailView {
  /**
   * Assigned in onResume and replaced on every resume, so it must not be read before the first
   * resume.
   */
  private lateinit var lockScreenContainer: LockScreenView2
  private val emailAdapter = EntryAdapter<AccountEmail>()
  /**
   * Kept so a second "sending" call while the dialog is up is ignored, and so a "not sending" call
   * can dismiss it.
   */
  private var progressDialog: Dialog? = null
  /**
   * The add-email dialog, held past its click handler so the presenter's answer in
   * setPrimaryEnabled can close it or unlock it.
   */
  private var emailDialog: AlertDialog? = null

  override fun createPresenter(): AccountSettingsPresenter {
    val config = App.rewrite
    // The presenter's premiumStatus source depends on whether the rewrite flag for
    // "AccountSettings" is on.
    val stepsRewriteEnabled = config.shouldUseRewrite("AccountSettings")
    val upsellDowngrader = if (stepsRewriteEnabled) {
      App.settings.upsellDowngrader
    } else {
      App.session.launchTracker
    }
    return AccountSettingsPresenter(premiumStatus = upsellDowngrader)
  }

  // The success text is shown only when the call succeeded and one was given; otherwise the error text.
  private fun showToastWithDefaults(
      status: Boolean = false,
      @StringRes successString: Int = -1,
      @StringRes errorString: Int = StringRes2.generic_error,
      length: Int = Toast.LENGTH_LONG
  ) {
    // The -1 default marks "no success text", so a success with no text still falls back to the
    // error text. setRestoreEnabled(true) shows request_sent. setRemoveEnabled(false) leaves
    // status false and shows remove_failed.
    val string = if (status && successString >= 0) successString else errorString
    Toast.makeText(this, string, length).show()
  }

  override fun setVerifyEnabled(status: Boolean) {
    showToastWithDefaults(status, StringRes2.verify_succeeded, StringRes2.verify_failed)
  }

  override fun setResendEnabled(status: Boolean) {
    showToastWithDefaults(status, StringRes2.resend_succeeded, StringRes2.resend_failed)
  }

  /**
   * A successful removal gives no toast; only failure is reported.
   */
  override fun setRemoveEnabled(status: Boolean) {
    if (!status) {
      showToastWithDefaults(errorString = StringRes2.remove_failed)
    }
  }

  override fun setRestoreEnabled(status: Boolean) {
    showToastWithDefaults(status, successString = StringRes2.request_sent)
  }

  override fun setSendingState(status: Boolean) {
    // Three cases: already showing and asked to show, it returns early and keeps the current
    // dialog; asked to show, it opens a new indeterminate, cancelable dialog; asked to hide, it
    // dismisses and clears the field.
    progressDialog = if (status && progressDialog != null && progressDialog!!.isShowing) {
      return
    } else if (status) {
      ProgressDialog.show(this, getString(StringRes2.progress_title), getString(StringRes2.progress_message), true, true)
    } else {
      progressDialog?.dismissSafely()
      null
    }
  }

  override fun onCreate(savedInstance: Bundle?) {
    enableEdgeToEdge()
    super.onCreate(savedInstance)

    val toolbar = this.toolbar
    toolbar.setTitle(StringRes2.account_settings_title)
    setSupportActionBar(toolbar)
    setupToolbar(toolbar)

    val recyclerView = emailList
    recyclerView.isNestedScrollingEnabled = false
    val adapter = emailAdapter
    // Row binder for each AccountEmail. Every branch sets the error text's visibility, because
    // RecyclerView reuses row views and a hidden or shown state would otherwise carry over to
    // another email.
    adapter.registerType(AccountEmail::class.java, LayoutIds.account_email_item, 1, 0, 0, null) { any, v, _ ->
      val email = any as AccountEmail
      v.findEmailText().text = email.address
      if (email.isPrimary) {
        v.findErrorText().visibility = View.VISIBLE
        v.findErrorText().text = email.note
      } else if (!email.isVerified) {
        v.findErrorText().visibility = View.VISIBLE
        v.findErrorText().setText(StringRes2.email_unverified)
      } else {
        v.findErrorText().visibility = View.GONE
      }
      // The popup is pruned by state, among the items the menu holds. A verified, non-primary
      // email loses edit and verify_subscribed. An unverified, non-primary email loses
      // verify_exists. A primary email also loses verify_subscribed.
      v.setOnClickListener {
        val popupMenu = PopupMenu(this, v)
        popupMenu.inflate(MenuIds.email_actions)
        if (email.isPrimary) {
          popupMenu.menu.removeItem(ViewIds.action_verify_subscribed)
        }
        if (email.isVerified) {
          popupMenu.menu.removeItem(ViewIds.action_edit_email)
          popupMenu.menu.removeItem(ViewIds.action_verify_subscribed)
        } else {
          popupMenu.menu.removeItem(ViewIds.action_verify_exists)
        }
        popupMenu.setOnMenuItemClickListener {
          onEmailActionSelected(it.itemId, email)
        }
        popupMenu.show()
      }
    }
    recyclerView.adapter = adapter
    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)

    // The result of this request arrives through setRestoredState.
    refreshButton.setOnClickListener {
      presenter.restorePurchases()
    }

    addEmailButton.setOnClickListener {
      showAddEmailDialog()
    }

    linkView.setOnClickListener {
      showAddNameDialog()
    }
  }

  override fun onResume() {
    super.onResume()

    // blockingGet waits on the calling thread until the lock status is available, before any lock
    // UI is built.
    val status = App.apiClient.lockStatus.blockingGet()
    val theme = App.accountStore.themePreferences.getTheme()
    // Only Theme.DEFAULT gets the default lock icon; every other theme shares the alternate one.
    val icon = when (theme) {
      Theme.DEFAULT -> DrawableIds.lock_icon_default
      else -> DrawableIds.lock_icon_alternate
    }
    val pinPreferences = App.pinPreferences
    val eventLogger = App.eventLogger
    val commonLoginSync = App.settings.accountPinActions

    // A new lock screen is built on each resume, so the gate is shown again whenever the screen
    // returns to the foreground.
    lockScreenContainer = LockScreenView2(this,
        theme = theme, logo = icon,
        commonLogin = App.apiClient, analytics = App.config, passwordStorage = pinPreferences,
        accountPinActions = commonLoginSync, lockScreenSettings = eventLogger, buildConfigApplicationId = "com.getkeepsafe.morpheus",
        isDebug = DebugFlags.isDebug())
    lockScreenContainer.setDismissAction { this.openPasswordReset() }
    lockScreenContainer.showInstructions(resources.getString(StringRes2.lock_screen_instructions))
    lockScreenContainer.applyPinSyncStatus(status)
    lockScreenContainer.callback = object: LockScreenView.LockListener {
      override fun onEntry(entry: String) {}
      // A completed entry shows the sync-started state first and then hands the entered value to
      // App.updateCachedValue.
      override fun onFinalEntry(entry: String) {
        showSyncStarted()
        App.updateCachedValue(entry)
      }
      // Backing out of the lock screen closes the whole settings screen rather than revealing it.
      override fun onBackPressed() { finish() }
    }
    showLockView(lockScreenContainer.rootLayout, lockScreenContainer)

    // Counted on every resume, not only on the first creation.
    presenter.trackSettingsOpened()
  }

  private fun openPasswordReset() {
    startActivityTracked(this, PasswordResetActivity.createIntent(this))
  }

  override fun setDeleteEnabled(status: Boolean) {
    refreshButton.visibility = if (status) View.VISIBLE else View.GONE
  }

  override fun setLinkVisible(visible: Boolean) {
    linkView.visibility = if (visible) View.VISIBLE else View.GONE
  }

  override fun showAccountInfo(username: String, id: String) {
    nameField.text = username
  }

  override fun showPrimaryEmail(email: AccountEmail) {
    emailField.text = email.address
    val errorTextView = errorView
    // Same text rule as the list rows: primary shows its note, unverified shows the unverified
    // label, otherwise the text is hidden.
    if (email.isPrimary) {
      errorTextView.visibility = View.VISIBLE
      errorTextView.text = email.note
    } else if (!email.isVerified) {
      errorTextView.visibility = View.VISIBLE
      errorTextView.setText(StringRes2.email_unverified)
    } else {
      errorTextView.visibility = View.GONE
    }
    // The more button works only for an unverified primary email. Clearing the listener for a
    // verified one stops an older listener from acting on stale data.
    if (!email.isVerified) {
      moreButton.setOnClickListener { showEmailPopupMenu(email) }
    } else {
      moreButton.setOnClickListener(null)
    }
  }

  override fun showOtherEmails(otherEmails: List<AccountEmail>) {
    emailAdapter.setItems(otherEmails)
  }

  /**
   * Anchored at the primary email field. It removes verify_exists, verify_record and edit
   * outright, and removes verify_subscribed for a primary email, so only the remaining items can
   * be chosen.
   */
  private fun showEmailPopupMenu(email: AccountEmail) {
    val popupMenu = PopupMenu(this, emailField)
    popupMenu.inflate(MenuIds.email_actions)
    val menuView = popupMenu.menu
    if (email.isPrimary) {
      menuView.removeItem(ViewIds.action_verify_subscribed)
    }
    menuView.removeItem(ViewIds.action_verify_exists)
    menuView.removeItem(ViewIds.action_verify_record)
    menuView.removeItem(ViewIds.action_edit_email)
    popupMenu.setOnMenuItemClickListener { item ->
      onEmailActionSelected(item.itemId, email)
    }
    popupMenu.show()
  }

  /**
   * Returns true for the four handled ids so the popup treats the click as consumed, and false for
   * any other id.
   */
  private fun onEmailActionSelected(@IdRes itemId: Int, email: AccountEmail): Boolean {
    return when (itemId) {
      ViewIds.action_verify_subscribed -> {
        presenter.verifyEmailSubscribed(email.address)
        true
      }
      ViewIds.action_edit_email -> {
        showEditEmailDialog(email.address)
        true
      }
      ViewIds.action_verify_record -> {
        presenter.verifyEmailRecord(email.address)
        true
      }
      ViewIds.action_verify_exists -> {
        presenter.verifyEmailExists(email.address)
        true
      }
      else -> {
        false
      }
    }
  }

  private fun showAddNameDialog() {
    // Empty input is refused, and the saved name is trimmed before it reaches the presenter.
    val dialogBuilder = TextInputDialogBuilder(this)
        .requireNonEmpty()
        .setInitialText(nameField.trimmedText).addPositiveButton(StringRes2.save) { name, _, _ ->
          presenter.updateAccountName(name.trim())
        }
        .addNegativeButton(StringRes2.cancel)
    dialogBuilder.setMessage(StringRes2.account_name_message).createAndShowSafely()
  }

  private fun showAddEmailDialog() {
    // Dismisses any earlier add-email dialog so only one is tracked in emailDialog.
    emailDialog?.apply { dismissSafely() }
    // If the dialog cannot be created, nothing is shown and emailDialog keeps its old value.
    val dialog = createInputDialog(this, StringRes2.add_email_title, StringRes2.email_hint) ?: return
    emailDialog = dialog
    dialog.dialog_input_text.inputType =
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    dialog.dialog_input_text.requestFocus()
    val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
    button.setText(StringRes2.add)
    // Setting the listener on the button taken from getButton replaces AlertDialog's
    // dismiss-on-click, so the dialog stays open until setPrimaryEnabled decides.
    button.setOnClickListener {
      val input = dialog.dialog_input_text
      val text = input.text.trim()
      if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
        Toast.makeText(this, StringRes2.invalid_email, Toast.LENGTH_SHORT).show()
        return@setOnClickListener
      }
      // Input and button are locked so the same address cannot be sent twice while the request is
      // pending. setPrimaryEnabled(false) unlocks them.
      input.isEnabled = false
      button.isEnabled = false
      presenter.verifyEmailSubscription(text.toString())
    }
  }

  private fun showEditEmailDialog(email: String) {
    // Unlike the add dialog, this one is not stored. It closes itself right after handing the old
    // and new address to the presenter, without waiting for a result.
    val dialog = createInputDialog(this, StringRes2.edit_email_title, StringRes2.email_hint)
    val editText = dialog?.dialog_input_text
    editText?.setText(email)
    if (editText == null || dialog == null) {
      return
    }
    val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
    button.setText(StringRes2.update)
    button.setOnClickListener {
      val text = editText.text.trim().toString()
      if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
        Toast.makeText(this, StringRes2.invalid_email, Toast.LENGTH_SHORT).show()
        return@setOnClickListener
      }
      presenter.changeEmail(email, text)
      dialog.dismissSafely()
    }
  }

  /**
   * The answer to an add-email request. Success closes and forgets the dialog. Failure leaves it
   * open with its input unlocked so the user can correct and resend.
   */
  override fun setPrimaryEnabled(status: Boolean) {
    if (status) {
      emailDialog?.apply { dismissSafely() }
      emailDialog = null
      Toast.makeText(this, StringRes2.request_sent, Toast.LENGTH_SHORT).show()
    } else {
      emailDialog?.dialog_input_text?.isEnabled = true
      emailDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true
      Toast.makeText(this, StringRes2.request_failed, Toast.LENGTH_SHORT).show()
    }
  }

  override fun showEmailAdded() {
    showToastWithDefaults(errorString = StringRes2.email_add_failed)
  }

  override fun showRemovalStatus(status: AccountTier, daysRemaining: Int) {
    val statusTextView = statusView
    // The PREMIUM-family and FREE_PREMIUM tiers show a day count whenever daysRemaining is zero or
    // more. PREMIUM with 3 gives the plural text for 3; with -1 it gives the plain premium label.
    // Tiers not listed fall back to the free label.
    statusTextView.text = when (status) {
      AccountTier.FREE_PRO,
      AccountTier.PRO -> getString(StringRes2.tier_pro)
      AccountTier.PREMIUM,
      AccountTier.PREMIUM_UNLIMITED,
      AccountTier.SHARED_PREMIUM -> if (daysRemaining >= 0) {
        getPluralString(PluralRes.premium_days_remaining, daysRemaining, daysRemaining)
      } else {
        getString(StringRes2.tier_premium)
      }
      AccountTier.FREE_PREMIUM -> if (daysRemaining >= 0) {
        getPluralString(PluralRes.free_premium_days_remaining, daysRemaining, daysRemaining)
      } else {
        getString(StringRes2.tier_free_premium)
      }
      AccountTier.NO_ADS -> getString(StringRes2.tier_no_ads)
      else -> getString(StringRes2.tier_free)
    }
  }

  override fun setRestoredState(restored: Boolean) {
    // Only the title and message pair depends on the outcome.
    if (restored) {
      createTitleMessageDialog(this, StringRes2.restore_succeeded_title, StringRes2.restore_succeeded_message)
    } else {
      createTitleMessageDialog(this, StringRes2.restore_failed_title, StringRes2.restore_failed_message)
    }
  }

  override fun getLayoutId(): Int {
    return LayoutIds.activity_account_settings
  }

  companion object IntentFactory {
    /**
     * Builds an explicit intent for this screen; the caller starts it.
     */
    fun createIntent(context: Context): Intent {
      return Intent(context, AccountSettingsActivity::class.java)
    }

    // Logs the call, then starts the activity unless the intent is null.
    @JvmStatic
    fun startActivityTracked(activity: PrivateActivity, intent: Intent?) {
      Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
      // A null intent still gets the log line, then nothing is started.
      if (intent == null) {
        return
      }
      activity.startActivity(intent)
    }
  }
}
