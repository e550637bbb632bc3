/*
 * Shows the PIN-creation screen reached after a common login, wiring the view to the account
 * store, lock preferences and tracker. When the view reports a fallback success, the email from
 * the account manifest is copied into the identity store, and then a create-PIN dialog is shown.
 * showCreatePin hands navigation to the rewrite manager with unlock set.
 */
package com.galtetor.app.accountentry.commonlogin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import unnamed.AlertDialogHelper
import com.galtetor.app.base.view.BaseActivity
import unnamed.CreateAccountPinView
import com.galtetor.app.settings.lockscreen.CreatePinDialogFragment as DialogType

class CreateAccountPinActivity : BaseActivity() {
    private lateinit var createAccountPinView: CreateAccountPinView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = App
        val prefs = app.settings.lockPreferences
        val tracker = app.tracker
        val accountStore = app.accountStore

        // The fallback listener calls blockingGet on the manifest single, so it waits on the
        // calling thread until the manifest arrives before the dialog is shown.
        createAccountPinView = CreateAccountPinView(
            this,
            accountStore,
            prefs,
            tracker,
            R.drawable.logo_grayscale,
            onFallbackSuccessfulListener = {
                val userSettings = App.core.identityStore
                userSettings.email = App.core.accountManifests.manifestV2Single().blockingGet().settingsRecord.email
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

    fun showCreatePin() {
        App.instance.rewriteManager.openNextScreen(
            this,
            callSite = "CreatePin",
            unlock = true
        )
    }

    companion object {
        fun createIntent(context: Context): Intent =
            Intent(context, CreateAccountPinActivity::class.java)
    }
}
