/*
 * Shows an invite screen for a shared vault and draws whatever the presenter pushes back through
 * the VaultInviteView methods. The presenter is built from the vault id in the launching intent,
 * and close, share and cancel clicks go straight to it. createIntent stores the vault id and a
 * just-created flag as extras, and the flag chooses between two title formats. The content flipper
 * starts on child 0 and moves to child 1 once a message is shown.
 */
package com.galtetor.app.sharing

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.base.widget.SafeViewFlipper
import unnamed.AnalyticsEvent
import unnamed.activityArgumentWithDefault
import unnamed.DialogUtils
import unnamed.MvpActivity
import unnamed.VaultInvitePresenter
import unnamed.VaultInviteView
import unnamed.AnalyticsEvents

class VaultInviteActivity : MvpActivity<VaultInviteView, VaultInvitePresenter>(), VaultInviteView {
    val justCreated: Boolean? by activityArgumentWithDefault(ARG_JUST_CREATED, false)

    override fun getLayoutId(): Int = R.layout.vault_invite_activity

    override fun createPresenter(): VaultInvitePresenter {
        return VaultInvitePresenter(intent.getStringExtra(ARG_VAULT_ID))
    }

    override fun setTitle(titleId: Int) {
        showTitle(getString(titleId))
    }

    override fun showTitle(text: String) {
        // The text fills a format string: when justCreated is true the created-title resource is
        // used, otherwise the plain invite title.
        findViewById<TextView>(R.id.title).text =
                getString(if (justCreated!!) {
                    R.string.sharing_activity_vault_invite_created_title } else {
                    R.string.sharing_activity_vault_invite_title
                }, text)
    }

    override fun showMessage(text: String) {
        findViewById<TextView>(R.id.message).text = text
        // Moves from child 0, set in onCreate, to child 1 so the message becomes visible.
        findViewById<SafeViewFlipper>(R.id.content).displayedChild = 1
    }

    override fun setShareEnabled(enabled: Boolean) {
        findViewById<Button>(R.id.action_button).isEnabled = enabled
    }

    override fun launchIntent(block: (Context) -> Intent) {
        val intent = block(this)
        // resolveActivity returns null when no installed app handles the intent, so startActivity
        // is skipped and a long toast is shown instead of risking ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(this, R.string.fv_activity_vault_invite_error, Toast.LENGTH_LONG).show()
        }
    }

    override fun showDiscardDialog() {
        // The listener dismisses the dialog before finishing the activity, which discards the
        // invite screen.
        DialogUtils.showDiscardDialog(this,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageButton>(R.id.close_button)
            .setOnClickListener {
                presenter.onCloseClick()
            }
        findViewById<Button>(R.id.action_button)
            .setOnClickListener {
                presenter.onShareClick()
            }
        findViewById<Button>(R.id.cancel_button)
            .setOnClickListener {
                presenter.onCancelClick()
            }
        findViewById<SafeViewFlipper>(R.id.content).displayedChild = 0
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from a share target counts as another view.
        App.analytics().track(AnalyticsEvents.VAULT_INVITE_VIEW)
    }

    companion object {
        private const val ARG_VAULT_ID = "ARG_VAULT_ID"
        private const val ARG_JUST_CREATED = "ARG_JUST_CREATED"

        /**
         * vaultId may be null and reaches the presenter unchanged.
         */
        fun createIntent(context: Context, vaultId: String?, justCreated: Boolean = false): Intent {
            val intent = Intent(context, VaultInviteActivity::class.java)
            intent.putExtra(ARG_VAULT_ID, vaultId)
            intent.putExtra(ARG_JUST_CREATED, justCreated)
            return intent
        }
    }
}
