package com.galtetor.app.accountentry.commonlogin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import unnamed.AccountInfo
import unnamed.AlertDialogHelper
import com.galtetor.app.base.view.BaseActivity
import unnamed.CreateAccountPinView
import unnamed.DialogType

/**
 * Hosts CreateAccountPinView with the grayscale logo.
 */
class CreateAccountPinActivity : BaseActivity() {
    private lateinit var createAccountPinView: CreateAccountPinView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = App
        val prefs = app.preferences
        val tracker = app.tracker
        val accountStore = app.accountStore
        val config = app.config

        // On fallback success, the account manifest is awaited with blockingGet on the calling
        // thread. Its email is copied into user settings before the dialog is shown.
        createAccountPinView = CreateAccountPinView(
            this,
            accountStore,
            prefs,
            tracker,
            config,
            R.drawable.logo_grayscale,
            onFallbackSuccessfulListener = {
                val userSettings = App.core.userSettings
                userSettings.email = AccountInfo.fromManifest(App.core.accountManifests.getAccountManifest().blockingGet()).email
                AlertDialogHelper.showDialog(
                    this,
                    DialogType.newInstance(),
                    "RealPinUpdatedDialog"
                )
            }
        )
        setContentView(createAccountPinView)
    }

    override fun onPause() {
        super.onPause()
        createAccountPinView.onPause()
    }

    /**
     * Starts a boot session tagged "CreatePin" with this activity as its context.
     */
    fun showCreatePin() {
        App.initializer.session.startSession(
            this,
            tag = "CreatePin",
            isBoot = true
        )
    }

    companion object {
        fun createIntent(context: Context): Intent =
            Intent(context, CreateAccountPinActivity::class.java)
    }
}
