/*
 * Screen where the user writes a support request, acting as the view for a SupportTicketPresenter.
 * Each unlocked resume asks the presenter to check the support version, and the presenter can
 * answer with showUpdateDialog, whose buttons both end the screen. The send menu action trims both
 * fields and hands them to the presenter, which drives the field errors, the prefilled email, the
 * loading state and close through the view methods here.
 */
package com.galtetor.app.help

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.WindowManager

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog

import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterSlidingPrivateActivity
import com.galtetor.app.base.view.PrivateActivity

import unnamed.AnalyticsEvents
import unnamed.AppLog
import unnamed.LayoutIds
import unnamed.MenuIds
import unnamed.ResourceIds
import unnamed.SupportTicketPresenter
import unnamed.SupportTicketView
import unnamed.ViewIds
import unnamed.findContactSupportBody
import unnamed.dismissSafely
import unnamed.findContactSupportFrom
import unnamed.PlayStoreLauncher
import unnamed.showSafely
import unnamed.AlertDialogs
import unnamed.toolbar

class ContactSupportActivity : BasePresenterSlidingPrivateActivity<SupportTicketView, SupportTicketPresenter>(), SupportTicketView {

    /**
     * The spinner shown by the last setLoading(true), kept so the next setLoading call can dismiss
     * it.
     */
    var progressDialog: ProgressDialog? = null

    override fun getLayoutId() = LayoutIds.activity_contact_support

    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        // Repeats on every unlocked resume, so returning to the screen checks the version again.
        presenter.checkSupportVersion()
    }

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        toolbar.setTitle(ResourceIds.contact_support_title)
        toolbar.inflateMenu(MenuIds.contact_support)
        setupToolbar(toolbar)
        toolbar.setOnMenuItemClickListener { item: MenuItem ->
            if (item.itemId == ViewIds.action_send) {
                val email = findContactSupportFrom().text.toString().trim { it <= ' ' }
                val body = findContactSupportBody().text.toString().trim { it <= ' ' }
                presenter.sendSupportRequest(email, body)
                // True consumes the send click; any other menu item returns false and is left to
                // default handling.
                return@setOnMenuItemClickListener true
            }
            false
        }
    }

    override fun createPresenter() = SupportTicketPresenter(this)

    override fun setEmailError(status: Boolean) {
        if (status) {
            findContactSupportFrom().error = getString(ResourceIds.email_error)
        } else {
            findContactSupportFrom().error = null
        }
    }

    /**
     * A finalized address gets no keyboard input and a disabled field; otherwise the field is
     * editable with the email keyboard variant.
     */
    override fun showEmail(email: String, finalized: Boolean) {
        findContactSupportFrom().setText(email)

        if (finalized) {
            findContactSupportFrom().inputType = InputType.TYPE_NULL
            findContactSupportFrom().isEnabled = false
        } else {
            findContactSupportFrom().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            findContactSupportFrom().isEnabled = true
        }
    }

    override fun setBodyError(status: Boolean) {
        if (status) {
            findContactSupportBody().error = getString(ResourceIds.body_error)
        } else {
            findContactSupportBody().error = null
        }
    }

    override fun setLoading(status: Boolean) {
        // Dismisses any earlier spinner on both branches, so repeated setLoading(true) calls do
        // not stack dialogs.
        progressDialog?.let { it.dismissSafely() }

        if (status) {
            // The !! relies on the menu inflated in onCreate containing action_send.
            toolbar.menu.findItem(ViewIds.action_send)!!.isEnabled = false

            findContactSupportBody().isEnabled = false
            // Not cancelable by back or outside touch, so the spinner stays until the presenter
            // calls setLoading again.
            progressDialog = ProgressDialog(this).apply {
                isIndeterminate = true
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                setTitle(ResourceIds.contact_support_progress_title)
            }
            progressDialog!!.showSafely()
        } else {
            findContactSupportBody().isEnabled = true
            toolbar.menu.findItem(ViewIds.action_send)!!.isEnabled = true
        }
    }

    override fun showUpdateDialog() {
        val builder = AlertDialog.Builder(this).apply {
            setTitle(ResourceIds.update_dialog_title)
            setMessage(ResourceIds.update_dialog_message)
            // Logs the choice, finishes this screen, goes home, then opens the store listing for a
            // fixed package id tagged with the dialog as its source.
            setPositiveButton(ResourceIds.update_dialog_positive) { _: DialogInterface, _: Int ->
                App.CONFIG.logEvent(AnalyticsEvents.contactSupportUnsupportedVersionUpdate)
                finish()
                App.goHome()
                PlayStoreLauncher.openPlayStore(this@ContactSupportActivity, "com.getkeepsafe.morpheus", "support-update-dialog")
            }
            setNegativeButton(ResourceIds.update_dialog_negative) { dialog: DialogInterface, _ ->
                App.CONFIG.logEvent(AnalyticsEvents.contactSupportUnsupportedVersionCancel)
                dialog.dismiss()
                finish()
            }
        }
        // A BadTokenException from showing on a window that is going away is logged instead of
        // crashing.
        try {
            val dialog = builder.create()
            dialog.showSafely()
            // Both cancel paths are disabled, so the dialog only closes through one of its two
            // buttons.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            AlertDialogs.tintButtons(dialog, this)
            App.CONFIG.logEvent(AnalyticsEvents.contactSupportUnsupportedVersionView)
        } catch (e: WindowManager.BadTokenException) {
            AppLog.error(e, "error showing dialog")
        }
    }

    override fun close() {
        finish()
    }

    companion object {
        /**
         * CLEAR_TOP reuses an existing instance in the task and removes activities above it.
         */
        fun createIntent(context: Context): Intent = Intent(context, ContactSupportActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
}
