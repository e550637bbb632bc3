/*
 * Gates first use behind a terms-consent prompt and records consent in shared preferences. Other
 * code can call `hasConsented` to check the stored flag and `createIntent` to open this screen.
 * The activity itself shows only a coloured background under a dialog that cannot be dismissed.
 * Accepting in that dialog stores `true`, opens signup and closes this activity. Declining is not
 * offered, so the prompt stays until accepted.
 */
package com.galtetor.app.frontdoor

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.accountentry.signup.SignupActivity
import unnamed.AlertDialogHelper
import unnamed.AnalyticsEvents
import com.galtetor.app.base.view.BaseActivity
import unnamed.ResourceIds
import unnamed.sharedPreferences

class ConsentToTermsActivity : BaseActivity() {
    private val viewCache = mutableMapOf<Int, View>()

    companion object ConsentHelper {
        const val CONSENT_PREFERENCES = "consent-prefs"
        const val CONSENT_KEY = "has-consented-to-terms"

        // Defaults to false, so a fresh install or cleared preferences count as not consented.
        fun hasConsented(context: Context): Boolean {
            val preferences = context.sharedPreferences(CONSENT_PREFERENCES)

            return preferences.getBoolean(CONSENT_KEY, false)
        }

        fun createIntent(context: Context): Intent {
            return Intent(context, ConsentToTermsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.setBackgroundColor(resources.getColor(R.color.theme_default_primary))
        AlertDialogHelper.showDialog(this, ConsentDialogFragment.create(), "consent-dialog")
        App.analytics().track(AnalyticsEvents.CONSENT_SHOWN)
    }

    class ConsentDialogFragment : DialogFragment() {
        @SuppressLint("InflateParams")
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // With both this flag and the builder flag set, back presses and outside taps cannot
            // dismiss the dialog, so accepting is the only way forward.
            isCancelable = false

            // Inflated with no parent because the dialog supplies the container later; this is why
            // the lint warning is suppressed.
            val view = LayoutInflater.from(activity).inflate(R.layout.consent_dialog, null)
            val builder = AlertDialog.Builder(activity)
            builder.setView(view)

            // Makes links embedded in the consent text respond to taps.
            view.findViewById<TextView>(ResourceIds.consent_text).movementMethod = LinkMovementMethod.getInstance()

            builder.setPositiveButton(R.string.affirmative_consent_text) { _, _ ->
                App.analytics().track(AnalyticsEvents.CONSENT_ACCEPTED)

                val editor = activity.sharedPreferences(CONSENT_PREFERENCES).edit()
                editor.putBoolean(CONSENT_KEY, true)
                // `apply()` writes asynchronously. The in-memory value updates at once, so a later
                // `hasConsented` call in this process already sees true.
                editor.apply()

                activity.startActivity(Intent(activity, SignupActivity::class.java))

                // Finishing removes the consent screen from the back stack, so pressing back from
                // signup does not return here.
                activity.finish()
            }

            builder.setCancelable(false)

            return builder.create()
        }

        companion object ConsentDialogFactory {
            fun create(): ConsentDialogFragment {
                return ConsentDialogFragment()
            }
        }

        private val viewCache = mutableMapOf<Int, View>()

        override fun onDestroyView() {
            super.onDestroyView()

            clearViews()
        }

        fun clearViews() {
            viewCache.clear()
        }

    }

}
