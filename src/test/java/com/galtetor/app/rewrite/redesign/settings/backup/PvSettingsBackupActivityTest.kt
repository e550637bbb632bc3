/*
 * Checks that the backup screen, built from its own createIntent, shows the off status on a fresh
 * install. A signed-up install is created and closed first; then the activity is set up, and its
 * status text is polled until it fills before being compared.
 */
package com.galtetor.app.rewrite.redesign.settings.backup

import android.view.View
import android.widget.TextView
import com.getkeepsafe.morpheus.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.SignedUpInstall
import unnamed.waitFor

/** The redesign's backup & sync screen, opened the way the navigator opens it. */
@RunWith(RobolectricTestRunner::class)
class PvSettingsBackupActivityTest {

    @Test
    fun opensAndShowsThatBackupIsOffOnAFreshInstall() {
        val context = RuntimeEnvironment.getApplication()
        SignedUpInstall(context, email = "bo@example.com").close()
        val activity = Robolectric.buildActivity(PvSettingsBackupActivity::class.java,
            PvSettingsBackupActivity.createIntent(context, "settings")).setup().get()

        val status = activity.findViewById<TextView>(R.id.textBackupStatus)
        // The status is empty until it loads, so an empty text means not ready yet, and it is
        // polled before the comparison.
        waitFor(5) { status.text.isNotEmpty() }
        assertEquals(context.getString(R.string.backup_status_off), status.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.scroll).visibility)
    }
}
