/*
 * Shows a lock screen for setting a password. Both the screen and its logic come from a
 * PasswordSetPresenter built in onCreate from intent extras and app-wide services. The screen's
 * root layout is added directly to the activity's content view. When a dialog hosted here is
 * dismissed, including RedirectDialog, which forwards its own dismissal, the activity starts a
 * signup import and asks the rewrite manager to open the next screen. The presenter is disposed in
 * onDestroy.
 */
package com.galtetor.app.lockscreen.setpassword

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.galtetor.app.App
import com.galtetor.app.base.utilities.Arguments
import com.galtetor.app.base.view.ThemedActivity
import com.galtetor.app.settings.lockscreen.CreatePinDialogFragment
import unnamed.AlertDialogs
import unnamed.LockType
import unnamed.PasswordSetPresenter
import unnamed.PinEntryScreen
import unnamed.ResourceIds

class PasswordSetActivity : ThemedActivity(), DialogInterface.OnDismissListener {
    /**
     * Kept as a field because onDismiss needs it long after onCreate has read the arguments.
     */
    private var skipFrontDoor: Boolean = false
    private lateinit var presenter: PasswordSetPresenter

    /**
     * Shows the title through the lock screen's showErrorAndReset method, with the lock type's
     * name filled into the title template.
     */
    fun showLockTypeTitle(lockScreen: PinEntryScreen, lockType: LockType) {
        val title = getString(ResourceIds.password_set_lock_type_title, getString(lockType.nameRes))
        lockScreen.showErrorAndReset(title)
    }

    fun showDefaultTitle(lockScreen: PinEntryScreen) {
        val title = getString(ResourceIds.password_set_title)
        lockScreen.showErrorAndReset(title)
    }

    fun showRedirectDialog() {
        // The string is the fragment tag the dialog is shown under.
        AlertDialogs.showFragmentDialog(this, RedirectDialog.newInstance(), "RedirectRealPinUpdatedDialog")
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        val arguments = Arguments(this, savedInstance)
        // Arguments reads from the saved state or the intent. The elvis operator turns a null
        // result into false.
        skipFrontDoor = arguments.getOrDefault(SKIP_FRONT_DOOR, false) ?: false
        val fromLoginFlow = arguments.getOrDefault(FROM_LOGIN_FLOW, false) ?: false
        // SOURCE is read straight from the intent rather than through Arguments. A missing extra
        // becomes an empty string.
        val source = intent.getStringExtra(SOURCE) ?: ""
        presenter = PasswordSetPresenter(this, App.eventLogger, App.morpheusConfig, App.dataStore, fromLoginFlow, source)

        val lockScreen = presenter.lockScreenContainer
        val view = findViewById<ViewGroup>(android.R.id.content)
        // The lock screen view is added to android.R.id.content here, not inflated from a layout.
        view.addView(lockScreen.rootLayout)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // The import result is subscribed to with no handlers. Navigation on the next line does
        // not wait for it.
        App.instance.rewriteManager.onSignupCompleteImport(null, null).subscribe()
        // "PasswordSet" names this screen for the rewrite manager, and skipFrontDoor is the value
        // stored in onCreate.
        App.instance.rewriteManager.openNextScreen(this, "PasswordSet", true, skipFrontDoor, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is disposed when the activity is destroyed. It is only created in onCreate.
        presenter.dispose()
    }

    companion object {

        private const val SKIP_FRONT_DOOR = "SKIP_FRONT_DOOR"
        private const val FROM_LOGIN_FLOW = "FROM_LOGIN_FLOW"
        private const val SOURCE = "SOURCE"

        fun newIntent(context: Context, source: String, skipFrontDoor: Boolean, fromLoginFlow: Boolean): Intent =
            Intent(context, PasswordSetActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(SKIP_FRONT_DOOR, skipFrontDoor).putExtra(FROM_LOGIN_FLOW, fromLoginFlow).putExtra(SOURCE, source)
    }

    class RedirectDialog : CreatePinDialogFragment() {
        /**
         * After the base dismissal, the event is passed to the host activity only if it implements
         * OnDismissListener. In this file, that means PasswordSetActivity.onDismiss runs.
         */
        override fun onDismiss(dialog: DialogInterface?) {
            super.onDismiss(dialog)
            (activity as? DialogInterface.OnDismissListener)?.onDismiss(dialog)
        }

        companion object {
            fun newInstance(): RedirectDialog {
                return RedirectDialog()
            }
        }
    }
}
