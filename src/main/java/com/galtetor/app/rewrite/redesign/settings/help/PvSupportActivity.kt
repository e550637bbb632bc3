/*
 * Runs a support form where the user picks one of their email addresses from a spinner, types a
 * message and sends it as a support request through a presenter. The presenter, built in
 * createPresenter with a ticket client and an attachment uploader, drives the screen by calling
 * back into the view methods here: setEmails fills the spinner, setBusy locks the form while a
 * request runs, and the dialog methods report errors, an unsupported app version, or ask for
 * confirmation. Both the toolbar send action and the send confirmation dialog go through
 * sendSupportRequest. Back presses, including the toolbar up arrow, are routed to the presenter
 * along with whether any text was entered.
 */
package com.galtetor.app.rewrite.redesign.settings.help

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import androidx.activity.OnBackPressedCallback
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import unnamed.AlertDialogBuilder
import unnamed.AnalyticsEvents
import unnamed.DrawableIds
import unnamed.EmailAddressState
import unnamed.LazyFactory
import unnamed.LayoutIds
import unnamed.MenuIds
import unnamed.PlayStoreLauncher
import unnamed.PvSupportBinding
import unnamed.PvSupportView
import unnamed.DebugAttachmentUploader
import unnamed.DebugFlags
import unnamed.ZendeskTicketClient
import unnamed.ResourceIds
import unnamed.SupportTicketPresenter3
import unnamed.ViewIds
import unnamed.setVisible
import unnamed.showSafely

class PvSupportActivity : PvBasePresenterActivity<PvSupportView, SupportTicketPresenter3>(), PvSupportView {
    /**
     * Created on first access, in onCreate or setEmails, and shared with the spinner, so clearing
     * and refilling it in setEmails updates the spinner directly.
     */
    private val adapter: Lazy<ArrayAdapter<EmailAddressState>> = LazyFactory.createSynchronizedLazy {
        ArrayAdapter(this@PvSupportActivity, LayoutIds.l3, ViewIds.O8)
    }
    /**
     * Kept from onCreateOptionsMenu so setBusy can hide the send item; while still null, setBusy
     * skips the menu step through the safe calls.
     */
    private var menu: Menu? = null

    private lateinit var viewBinding: PvSupportBinding

    /**
     * Enabled from the start; setBusy turns it off while a request runs, so the dispatcher then
     * passes back presses on to whatever handles them next instead of the presenter.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Tell the presenter whether the message field holds any non-blank text
            val hasInput = viewBinding.feedbackInput.text?.trim()?.isNotEmpty() == true
            presenter.onContentChanged(hasInput)
        }
    }

    override fun createPresenter(): SupportTicketPresenter3 {
        return SupportTicketPresenter3(
            this,
            App.requestConfig,
            App.settings.emailVerificationManager,
            App.settings.connectivityObserver,
            App.settings.toastHelper,
            ZendeskTicketClient(App.httpClient, App.accountStore.accountManifests.manifestV2.createAccountAuth(), this, DebugFlags.isDebug()),
            DebugAttachmentUploader(App.accountStore.couchbaseConfig(), App.accountStore.accountManifests.manifest(), cacheDir),
            App.settings.supportTicketBuilder,
            App.appConfig)
    }

    override fun showLoadError() {
        AlertDialogBuilder(this)
                .setTitle(ResourceIds.yd)
                .setMessage(ResourceIds.Cd)
                .setPositiveButton(ResourceIds.I9, null)
                .create()
                .showSafely()
    }

    override fun showError() {
        AlertDialogBuilder(this)
                .setTitle(ResourceIds.Bd)
                .setMessage(ResourceIds.Ad)
                .setPositiveButton(ResourceIds.I9, null)
                .create()
                .showSafely()
    }

    override fun showUpdateDialog() {
        AlertDialogBuilder(this)
                .setTitle(ResourceIds.Fd)
                .setMessage(ResourceIds.Ed)
                .setPositiveButton(ResourceIds.Md) {
                    dialog: DialogInterface, _: Int ->
                    App.appConfig.logEvent(AnalyticsEvents.contactSupportUnsupportedVersionUpdate)
                    dialog.dismiss()
                    // The dialog cannot be cancelled, so the user must either go to the store
                    // listing or leave the screen.
                    PlayStoreLauncher.openPlayStore(this, "com.getkeepsafe.morpheus", "support-update-dialog")
                }
                .setNegativeButton(ResourceIds.H6) { dialog, _ ->
                    App.appConfig.logEvent(AnalyticsEvents.contactSupportUnsupportedVersionCancel)
                    dialog.dismiss()
                    // Closing the screen here stops the user from sending a request from an
                    // unsupported version.
                    finish()
                }
                .setCancelable(false)
                .create()
                .showSafely()

        App.appConfig.logEvent(AnalyticsEvents.contactSupportUnsupportedVersionView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = PvSupportBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(DrawableIds.p2)
        }

        viewBinding.emailSpinner.adapter = adapter.value
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(MenuIds.J, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Going through the dispatcher gives the up arrow the same handling as a system
                // back press, including backPressedCallback.
                onBackPressedDispatcher.onBackPressed()
                return true
            }

            ViewIds.Lj -> {
                sendSupportRequest()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun setEmails(emails: List<EmailAddressState>) {
        adapter.value.clear()
        adapter.value.addAll(emails)
    }

    override fun setBusy(busy: Boolean) {
        // Every input and the send action take the opposite state of the progress indicator, so
        // nothing can be changed or resent while busy.
        viewBinding.sendProgress.apply { setVisible(busy) }
        menu?.findItem(ViewIds.Lj)?.apply { isVisible = !busy }
        viewBinding.emailSpinner.isEnabled = !busy
        viewBinding.feedbackInput.isEnabled = !busy
        backPressedCallback.isEnabled = !busy
    }

    override fun showConfirmDialog() {
        AlertDialogBuilder(this)
                .setTitle(ResourceIds.zd)
                .setNegativeButton(ResourceIds.H6, null)
                .setPositiveButton(ResourceIds.S6) {
                    // Only the positive choice clears the input; the negative button just closes
                    // the dialog.
                    _: DialogInterface, _: Int ->
                    presenter.clearInput()
                }
                .create()
                .showSafely()
    }

    override fun showSendConfirmation() {
        AlertDialogBuilder(this)
                .setTitle(ResourceIds.A9)
                .setMessage(ResourceIds.y9)
                .setNegativeButton(ResourceIds.P6, null)
                .setPositiveButton(ResourceIds.B9) {
                    _: DialogInterface, _: Int ->
                    sendSupportRequest()
                }
                .create()
                .showSafely()
    }

    override fun finishWithResult(resultCode: Int?) {
        // With null, any result set earlier is kept, or the activity's default cancelled result if
        // none was set.
        if (resultCode != null) {
            setResult(resultCode)
        }

        finish()
    }

    fun sendSupportRequest() {
        // With no selected address, for example when setEmails gave an empty list, nothing is
        // submitted.
        val email = viewBinding.emailSpinner.selectedItem as? EmailAddressState ?: return
        // Missing text becomes an empty string, and surrounding whitespace is dropped before the
        // presenter sees it.
        val detail = viewBinding.feedbackInput.text?.toString()?.trim() ?: ""
        presenter.submitRequest(email, detail)
    }

    companion object {
        /**
         * Callers start the screen with this intent; it carries no extras.
         */
        fun createIntent(context: Context) = Intent(context, PvSupportActivity::class.java)
    }
}
