/*
 * A screen that, on each resume, calls presenter.showPasswordEntry with a PIN lock type, real
 * decoy mode and the LOGIN source. A submitted credential runs the signup-complete import and asks
 * rewriteManager to open the next screen, while dismissing the entry closes this activity. Launch
 * options arrive as intent extras that onCreate reads into fields. The success callback reads
 * skipFrontDoor, so onCreate must run before it.
 */
package com.galtetor.app.rewrite.redesign.signup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galtetor.app.App
import com.galtetor.app.base.utilities.Arguments
import com.galtetor.app.rewrite.redesign.base.view.PvThemedActivity
import unnamed.AppSelectionPresenter
import unnamed.DecoyMode
import unnamed.DialogSource
import unnamed.LazyFactory
import unnamed.LockType

class PvPasswordSetActivity : PvThemedActivity() {

    /**
     * createPresenter runs when presenter is first read, which happens in onResume, after onCreate
     * has finished, so `this` is ready to serve as the context.
     */
    private val presenterLazy = LazyFactory.createSynchronizedLazy { createPresenter() }

    private val presenter: AppSelectionPresenter
        get() = presenterLazy.value

    /**
     * Starts as false and is set from the SKIP_FRONT_DOOR extra in onCreate. It is passed to
     * openNextScreen once a credential is accepted.
     */
    private var skipFrontDoor = false
    private var fromLoginFlow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = Arguments(this, savedInstanceState)
        // When an extra is missing, the default is false, and a null result also falls back to
        // false. Intents from newIntent carry no extras, so both flags stay false.
        skipFrontDoor = args.getOrDefault(SKIP_FRONT_DOOR, false) ?: false
        fromLoginFlow = args.getOrDefault(FROM_LOGIN_FLOW, false) ?: false
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to this screen calls showPasswordEntry again. The
        // success callback ignores both of its arguments.
        presenter.showPasswordEntry(
            showPin = false,
            initialLockType = LockType.PIN,
            initialDecoyMode = DecoyMode.REAL,
            hasOldPasswordProtection = true,
            successCallback = { _, _ -> onCredentialSubmitted() },
            dismissCallback = { closeOnDismiss() },
            source = DialogSource.LOGIN)
    }

    private fun onCredentialSubmitted() {
        // subscribe() starts the import, and openNextScreen then gets the skipFrontDoor value that
        // onCreate stored.
        App.instance2.rewriteManager.onSignupCompleteImport(null, null).subscribe()
        App.instance2.rewriteManager.openNextScreen(this, "PasswordSet", true, skipFrontDoor, true)
    }

    private fun closeOnDismiss() {
        finish()
    }

    private fun createPresenter() = AppSelectionPresenter(
        context = this,
        settings = App.settings.lockPreferences)

    companion object {
        private const val SKIP_FRONT_DOOR = "SKIP_FRONT_DOOR"
        private const val FROM_LOGIN_FLOW = "FROM_LOGIN_FLOW"

        fun newIntent(context: Context): Intent {
            return Intent(context, PvPasswordSetActivity::class.java)
        }

        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and clears any
        // activities above it.
        fun newIntentWithFlags(context: Context, skipFrontDoor: Boolean, fromLoginFlow: Boolean): Intent {
            return Intent(context, PvPasswordSetActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(SKIP_FRONT_DOOR, skipFrontDoor)
                .putExtra(FROM_LOGIN_FLOW, fromLoginFlow)
        }
    }
}
