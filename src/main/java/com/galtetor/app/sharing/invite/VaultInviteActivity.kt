/*
 * Runs the screen that invites someone to a shared vault by SMS. It pairs with a
 * SharedVaultInvitePresenter, which gets this activity as its view and the vault id from the
 * intent. The code button asks the presenter to check notification permission and send. The
 * presenter answers through requestPermission, showEmptyState or onReady, which cover the
 * permission result, the rationale dialog and the system settings. It finally calls showCode,
 * which opens an SMS composer and finishes the activity. The close and skip buttons both hand the
 * exit to the presenter.
 */
package com.galtetor.app.sharing.invite

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.activity.enableEdgeToEdge

import com.galtetor.app.base.mvp.BasePresenterPrivateActivity
import com.galtetor.app.base.view.PrivateActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.rxkotlin.subscribeBy

import unnamed.AdsEligibility
import unnamed.AlbumSharingView2
import unnamed.ErrorLogger
import unnamed.LayoutIds
import unnamed.SharedVaultInvitePresenter
import unnamed.StringRes2
import unnamed.activityArgument
import unnamed.activityArgumentWithDefault
import unnamed.createTitleConfirmDialog
import unnamed.createWarningDialog
import unnamed.ActivityViews.findCloseButton
import unnamed.ActivityViews.findCodeButton
import unnamed.ActivityViews.findCodeTextView
import unnamed.ActivityViews.findSkipButton
import unnamed.ActivityViews.findTitleTextView
import unnamed.ActivityViews.findViewFlipper
import unnamed.showSafely

class VaultInviteActivity : BasePresenterPrivateActivity<AlbumSharingView2, SharedVaultInvitePresenter>(), AlbumSharingView2 {
    /**
     * Read through activityArgument from the ARG_VAULT_ID extra. It may be null, and
     * createPresenter passes it on unchanged.
     */
    val vaultId: String? by activityArgument(ARG_VAULT_ID)
    /**
     * Defaults to false when the extra is absent. setVaultName checks it with == true, so only an
     * explicit true picks the just-created title.
     */
    val justCreated: Boolean? by activityArgumentWithDefault(ARG_JUST_CREATED, false)

    override fun showMessage(text: String) {
        findCodeTextView().text = text
        // The flipper starts on child 0 (set in onCreate). Showing any message switches it to
        // child 1, where the code text view sits.
        findViewFlipper().displayedChild = 1
    }

    override fun setButtonEnabled(enabled: Boolean) {
        findCodeButton().isEnabled = enabled
    }

    override fun showProgress() {
        // The dialog's only handled button dismisses it and then finishes the activity, so
        // confirming ends the invite screen.
        createTitleConfirmDialog { dialogInterface, _ ->
            dialogInterface.dismiss()
            finish()
        }
    }

    override fun dismiss() {
        // Same ending as showProgress: confirming the warning closes the dialog and then the
        // activity.
        createWarningDialog { dialogInterface, _ ->
            dialogInterface.dismiss()
            finish()
        }
    }

    override fun getLayoutId() = LayoutIds.activityVaultInvite

    @SuppressLint("CheckResult")
    override fun requestPermission(permission: String) {
        // requestEach emits one result per requested permission, and each result goes to
        // presenter.onPermissionResult. The returned Disposable is not kept, which is why the
        // CheckResult lint warning is suppressed.
        RxPermissions(this).requestEach(permission)
                .subscribeBy(onError = ErrorLogger::e, onNext = presenter::onPermissionResult)
    }


    override fun showEmptyState() {
        // The dialog cannot be cancelled, so the user has to choose. Positive asks the presenter
        // to request the permission again, and negative reports the skip to the presenter.
        AlertDialog.Builder(this)
                .setMessage(StringRes2.notificationPermissionMessage)
                .setPositiveButton(StringRes2.notificationPermissionPositive) { _, _ ->
                    presenter.requestNotificationPermission()
                }
                .setNegativeButton(StringRes2.notificationPermissionNegative) { _, _ ->
                    presenter.onPermissionSkipped()
                }
                .setCancelable(false)
                .create()
                .showSafely()
    }

    /**
     * The presenter receives this view, the shared AdsEligibility instance and the possibly null
     * vault id from the intent.
     */
    override fun createPresenter() = SharedVaultInvitePresenter(this, AdsEligibility.instance(), vaultId)

    override fun onReady() {
        ErrorLogger.log("Showing notification settings")
        // Opens the system notification settings page for this app's own package.
        // FLAG_ACTIVITY_NEW_TASK launches it as a separate task.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        startActivity(intent)
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        enableEdgeToEdge()
        // Close and skip do the same thing: both leave the exit decision to the presenter.
        findCloseButton().setOnClickListener {
            presenter.closeScreen()
        }
        findCodeButton().setOnClickListener {
            presenter.checkNotificationPermissionAndSend()
        }
        findSkipButton().setOnClickListener {
            presenter.closeScreen()
        }
        // Always starts on the first flipper child. showMessage is the only code here that moves
        // it.
        findViewFlipper().displayedChild = 0
    }

    override fun setVaultName(vaultName: String?) {
        // For example, with justCreated true and vaultName null, the title is
        // vaultInviteTitleJustCreated formatted with the vaultDefaultName string.
        val messageRes = if (justCreated == true) StringRes2.vaultInviteTitleJustCreated else StringRes2.vaultInviteTitle
        findTitleTextView().text = getString(messageRes, vaultName ?: getString(StringRes2.vaultDefaultName))
    }

    override fun showCode(code: String) {
        ErrorLogger.log("Creating SMS intent: $code")
        // The code is appended to a fixed link base, and the resulting link is formatted into the
        // localized SMS text.
        val text = getString(StringRes2.vaultInviteSmsText, "https://invite.example/s/$code")
        // ACTION_SENDTO with an "sms:" URI and no number targets messaging apps. The user picks
        // the recipient.
        val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"))
        smsIntent.putExtra(Intent.EXTRA_TEXT, text)
        // The same text is set both as EXTRA_TEXT and as the "sms_body" extra, because messaging
        // apps differ in which key they read.
        smsIntent.putExtra("sms_body", text)

        // resolveActivity returns null when no installed app handles the intent. startActivity
        // would throw in that case, so the code checks first.
        if (smsIntent.resolveActivity(packageManager) != null) {
            ErrorLogger.log("Launching SMS intent: $code")
            PrivateActivity.requestForceUnlock()
            startActivity(smsIntent)
            // The activity finishes only after a successful launch. Otherwise the user stays on
            // this screen.
            finish()
        } else {
            // With no SMS handler, a long toast explains the problem and the screen stays open.
            Toast.makeText(this, StringRes2.noSmsAppError, Toast.LENGTH_LONG).show()
        }

    }

    companion object IntentFactory {

        /**
         * Both extras are always written. vaultId may be null, and justCreated defaults to false,
         * which matches the delegate's default.
         */
        fun createIntent(context: Context, vaultId: String?, justCreated: Boolean = false): Intent {
            return Intent(context, VaultInviteActivity::class.java).apply {
                putExtra(ARG_VAULT_ID, vaultId)
                putExtra(ARG_JUST_CREATED, justCreated)
            }
        }


        /**
         * The keys are private, so createIntent is the only way shown here to fill these
         * arguments.
         */
        private const val ARG_VAULT_ID = "ARG_VAULT_ID"
        private const val ARG_JUST_CREATED = "ARG_JUST_CREATED"
    }

}
