/*
 * Runs a support-contact screen: the user picks one of the email entries the presenter supplies
 * from a spinner, types a message and submits both through EmailSupportPresenter. The presenter
 * calls back through the BreakinDialogView methods here to show the confirm, result, retry, empty
 * and unsupported-version dialogs, to toggle the busy state or to finish. Every onResume rebuilds
 * a LockScreenView2 and shows it in a full-screen dialog over the form. A submitted entry
 * dismisses that dialog and goes to App.updateCachedValue, while backing out of it finishes the
 * activity. The dialog field holds the current dialog, and dismissDialog clears it before another
 * is shown and on destroy.
 */
package com.galtetor.app.migration.rewrite.help

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterActivity
import unnamed.AccountManifest
import unnamed.AccountPinActions
import unnamed.AnalyticsEvent2
import unnamed.BaseLockScreenView
import unnamed.BreakinDialogView
import unnamed.LockScreenView2
import unnamed.ContextColors
import unnamed.DebugAttachmentUploader
import unnamed.DebugFlags
import unnamed.DialogUtils
import unnamed.EmailSupportPresenter
import unnamed.EmailUiState
import unnamed.LayoutIds
import unnamed.LockScreenTheme
import unnamed.MenuIcons
import unnamed.MenuLayoutRes
import unnamed.PinSyncStatus
import unnamed.PlayStoreLauncher
import unnamed.PvBlockingMigrationSupportBinding
import unnamed.StringRes2
import unnamed.ToastHelper
import unnamed.ViewIds
import unnamed.ZendeskTicketClient
import unnamed.setVisible

class PvBlockingMigrationSupportActivity : BasePresenterActivity<BreakinDialogView, EmailSupportPresenter>(), BreakinDialogView {

    /**
     * Set in onCreate; the back callback, setBusy and sendSelectedEmail read it, so they rely on
     * onCreate having run.
     */
    private lateinit var viewBinding: PvBlockingMigrationSupportBinding
    /**
     * Null until onCreateOptionsMenu runs, so setBusy can only toggle the send item once the menu
     * exists.
     */
    private var menu: Menu? = null

    /**
     * Reassigned on every onResume; LockScreenDialog reads its callback when back is pressed.
     */
    private lateinit var lockScreenContainer: LockScreenView2
    /**
     * Root view of the lock screen currently shown, compared in showLockScreen so the same view is
     * not shown twice.
     */
    private var lockScreenView: View? = null

    private var dialog: Dialog? = null

    /**
     * Resolved on first use from the default lock screen theme's main color, then reused for the
     * dialog window background and status bar.
     */
    private val accentColor: Int by lazy { resolveMainColor() }

    /**
     * Lazy, so it is built with the activity as its context; showEmails replaces its whole
     * contents.
     */
    private val adapter: ArrayAdapter<EmailUiState> by lazy {
        createAdapter()
    }

    /**
     * Enabled at start; setBusy turns it off during a request, so back presses then skip the
     * presenter and fall to the dispatcher's default handling. Otherwise the presenter learns
     * whether the trimmed message has text: "  " gives false, " hi " gives true.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            presenter.onContentChanged((viewBinding.messageInput.text?.trim() ?: "").isNotEmpty())
        }
    }

    /**
     * Wires the presenter to this view plus the app-wide account, network, upload, logging and
     * config services it uses to send a ticket.
     */
    override fun createPresenter(): EmailSupportPresenter {
        return EmailSupportPresenter(
            this,
            App.requestConfig,
            App.accountStore.manifestRepository(),
            App.accountStore.networkMonitor(),
            ToastHelper(this),
            ZendeskTicketClient(App.httpClient, App.accountStore.accountManifests.manifestV2.createAccountAuth(), this, DebugFlags.isDebug()),
            DebugAttachmentUploader(App.accountStore.couchbaseConfig(), App.accountStore.accountManifests.manifest(), cacheDir),
            App.session.uploadService,
            App.accountStore.rewriteMigrationLogger,
            App.appConfig
        )
    }

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        viewBinding = PvBlockingMigrationSupportBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        enableEdgeToEdge()

        setSupportActionBar(viewBinding.toolbar)

        supportActionBar?.also { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setHomeAsUpIndicator(MenuIcons.ic_home_up)
        }

        viewBinding.emailSpinner.adapter = adapter
        // Registered with this activity as lifecycle owner, so the dispatcher drops it when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)


    }

    override fun onDestroy() {
        // Dismissing before super keeps the lock screen dialog's window from outliving the
        // activity.
        dismissDialog()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // blockingGet waits on the main thread for the lock status, and later for the manifest,
        // before the lock screen is built.
        val pinSyncStatus: PinSyncStatus = App.apiClient.lockStatus.blockingGet()
        val lockScreenTheme = LockScreenTheme.DEFAULT
        val logo = MenuIcons.lock_screen_logo
        val morpheusConfig = App.morpheusConfig
        val eventLogger = App.eventLogger
        val httpClient = App.httpClient
        val manifestRepository = App.accountStore.manifestRepository()
        val manifest = manifestRepository.manifest().blockingGet()
        val provider = manifest.createAccountAuth()
        val pinActions = AccountPinActions(provider, httpClient, App.instance2, DebugFlags.isEnabled())
        val isDebug = DebugFlags.isEnabled()
        // A fresh lock screen is built on every resume, using the manifest's account auth for its
        // PIN actions.
        lockScreenContainer = LockScreenView2(this,null, false, true, true,  false, lockScreenTheme, logo, App.apiClient, App.appConfig, morpheusConfig, pinActions, eventLogger, "example.vault.app", false, isDebug = isDebug, showEntryAnimation = false, from = null)

        lockScreenContainer.showInstructions(resources.getString(StringRes2.lock_screen_instructions))
        lockScreenContainer.applyPinSyncStatus(pinSyncStatus)

        val listener = object : BaseLockScreenView.ResultListener {
            override fun onEntrySubmitted(entry: String) {
                // A submitted entry removes the lock screen dialog and hands the entry to the
                // app-wide cache.
                dismissDialog()
                App.updateCachedValue(entry)
            }

            override fun onBackPressed() {
                // Leaving the lock screen without an entry closes the whole support screen.
                finish()
            }
        }

        lockScreenContainer.callback = listener

        val layout = lockScreenContainer.rootLayout
        // showLockScreen replaces any lock screen dialog still open from an earlier resume.
        showLockScreen(layout, lockScreenContainer)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu

        menuInflater.inflate(MenuLayoutRes.support_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up navigation goes through the dispatcher, so it reaches the same back callback
                // as the system back gesture.
                onBackPressedDispatcher.onBackPressed()
                return true
            }
            ViewIds.action_send -> {
                sendSelectedEmail()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Shows a confirmation dialog; only its send button calls sendSelectedEmail, and cancel just
     * closes it.
     */
    override fun showProgress() {
        AlertDialog.Builder(this)
            .setTitle(StringRes2.send_confirm_title)
            .setMessage(StringRes2.send_confirm_message)
            .setNegativeButton(StringRes2.send_confirm_cancel, null)
            .setPositiveButton(StringRes2.send_confirm_send, this::onSendConfirmed)
            .create()
            .let(DialogUtils::showSafely)
    }

    /**
     * Shows a result dialog whose only button closes it.
     */
    override fun hideProgress() {
        AlertDialog.Builder(this)
            .setTitle(StringRes2.support_result_title)
            .setMessage(StringRes2.support_result_message)
            .setPositiveButton(StringRes2.ok, null)
            .create()
            .let(DialogUtils::showSafely)
    }

    override fun showEmails(emails: List<EmailUiState>) {
        adapter.clear()
        adapter.addAll(emails)
    }

    /**
     * Shows a retry dialog whose positive button asks the presenter to retry; cancel only closes
     * it.
     */
    override fun showPermissionRationale() {
        AlertDialog.Builder(this)
            .setTitle(StringRes2.retry_title)
            .setNegativeButton(StringRes2.cancel, null)
            .setPositiveButton(StringRes2.retry, this::onConfirmAction)
            .create()
            .let(DialogUtils::showSafely)
    }

    /**
     * Tells the user there is nothing to show; OK only closes the dialog.
     */
    override fun showEmptyState() {
        AlertDialog.Builder(this)
            .setTitle(StringRes2.empty_state_title)
            .setMessage(StringRes2.empty_state_message)
            .setPositiveButton(StringRes2.ok, null)
            .create()
            .let(DialogUtils::showSafely)
    }

    /**
     * Non-cancelable, so the user must pick update or cancel; each button logs its own analytics
     * event, and showing the dialog logs a view event below.
     */
    override fun showLoadError() {
        AlertDialog.Builder(this)
            .setTitle(StringRes2.unsupported_version_title)
            .setMessage(StringRes2.unsupported_version_message)
            .setPositiveButton(StringRes2.update, this::onOpenUpdateStore)
            .setNegativeButton(StringRes2.cancel, this::onCloseAndFinish)
            .setCancelable(false)
            .create()
            .let(DialogUtils::showSafely)

        App.appConfig.track(AnalyticsEvent2.contactSupportUnsupportedVersionView, "blocked legacy" to true)
    }

    /**
     * A null result code finishes without calling setResult.
     */
    override fun dismiss(resultCode: Int?) {
        if (resultCode != null){
            setResult(resultCode)
        }
        finish()
    }

    /**
     * While busy the progress indicator shows, the send action is hidden, and the spinner and
     * message input are disabled; all of this reverses when isBusy is false.
     */
    override fun setBusy(isBusy: Boolean) {
        viewBinding.sendProgress.setVisible(isBusy)

        menu?.findItem(ViewIds.action_send)?.setVisible(!isBusy)

        viewBinding.emailSpinner.setEnabled(!isBusy)
        viewBinding.messageInput.setEnabled(!isBusy)

        backPressedCallback.isEnabled = !isBusy
    }

    /**
     * Dialog arguments are unused; the spinner selection and message are read again at click time.
     */
    private fun onSendConfirmed(_dialog: DialogInterface, _which: Int) {
        sendSelectedEmail()
    }

    /**
     * The dialog is dismissed before the store opens, so it is gone when the user returns.
     */
    private fun onOpenUpdateStore(dialog: DialogInterface, _which: Int) {
        App.appConfig.track(AnalyticsEvent2.contactSupportUnsupportedVersionUpdate, "blocked legacy" to true)
        dialog.dismiss()
        PlayStoreLauncher.openPlayStore(this, "example.vault.app", "support-update-dialog")
    }

    /**
     * The dialog cannot be cancelled, so this button and update are the only ways out of it.
     */
    private fun onCloseAndFinish(dialog: DialogInterface, _which: Int) {
        App.appConfig.track(AnalyticsEvent2.contactSupportUnsupportedVersionCancel, "blocked legacy" to true)
        dialog.dismiss()
        finish()
    }

    private fun onConfirmAction(_dialog: DialogInterface, _which: Int) {
        presenter.retry()
    }

    private fun sendSelectedEmail() {
        // With no selected email, or an item that is not an EmailUiState, nothing is sent and no
        // feedback is given.
        val email = viewBinding.emailSpinner.selectedItem as? EmailUiState ?: return
        // A null message becomes an empty string, and surrounding whitespace is trimmed before
        // submission.
        presenter.submitSupportRequest(email, viewBinding.messageInput.text?.toString()?.trim().orEmpty())
    }

    private fun createAdapter(): ArrayAdapter<EmailUiState> {
        // Each row inflates the email item layout and writes the item's toString into the given
        // text view.
        return ArrayAdapter<EmailUiState>(this, LayoutIds.support_email_item, ViewIds.support_email_text)
    }

    // Full-screen dialog hosting the lock screen over the support form
    private inner class LockScreenDialog(context: Context, val view: View) : AppCompatDialog(context, android.R.style.Theme_Black_NoTitleBar) {
        /**
         * Runs the dialog's own back handling first, then the lock screen listener, which finishes
         * the activity.
         */
        override fun onBackPressed() {
            super.onBackPressed()
            lockScreenContainer.callback.onBackPressed()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            val window = window

            window?.also {
                it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                it.decorView.setBackgroundColor(accentColor)

                // The status bar color only takes effect once translucent status is cleared and
                // system bar background drawing is enabled.
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                it.statusBarColor = accentColor
            }

            setContentView(view)

        }
    }
    private fun showLockScreen(view: View?, container: LockScreenView2) {
        // Comparing by equality against the current view makes a repeat call with the same view do
        // nothing.
        if (view == lockScreenView) {
            return
        }

        // Any earlier lock screen dialog is dismissed before the new one takes over the dialog
        // field.
        dismissDialog()

        lockScreenView = view
        view!!.id = ViewIds.lock_screen_view
        lockScreenContainer = container
        dialog = LockScreenDialog(this, view).also(DialogUtils::showSafely)

    }

    private fun resolveMainColor(): Int {
        return ContextColors.resolveColor(this, LockScreenTheme.DEFAULT.mainColor)
    }
    private var dialogShowing: Boolean = false
    /**
     * Dismisses nothing when no dialog is open; clearing the field lets the next showLockScreen
     * start with no dialog held.
     */
    private fun dismissDialog() {
        dialog?.also(DialogUtils::dismissSafely)
        dialog = null
        dialogShowing = false
    }

    companion object {
        /**
         * Builds an explicit intent with no extras for starting this screen.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, PvBlockingMigrationSupportActivity::class.java)
        }
    }
}
