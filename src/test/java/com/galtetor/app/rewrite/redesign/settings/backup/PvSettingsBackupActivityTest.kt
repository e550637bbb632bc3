package com.galtetor.app.rewrite.redesign.settings.backup

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.getkeepsafe.morpheus.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.LocalServers
import unnamed.SignedUpInstall

/** The redesign's backup & sync screen, opened the way the navigator opens it. */
@RunWith(RobolectricTestRunner::class)
class PvSettingsBackupActivityTest {

    private fun <T> settle(read: () -> T, until: (T) -> Boolean): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            read().let { if (until(it)) return it }
            Thread.sleep(50)
        }
        return read()
    }

    @Test
    fun opensAndShowsThatBackupIsOffOnAFreshInstall() {
        val context = RuntimeEnvironment.getApplication()
        SignedUpInstall(context, email = "bo@example.com").close()
        val activity = Robolectric.buildActivity(PvSettingsBackupActivity::class.java,
            PvSettingsBackupActivity.createIntent(context, "settings")).setup().get()

        val status = settle({ activity.findViewById<TextView>(R.id.textBackupStatus).text.toString() }) { it.isNotEmpty() }
        assertEquals(context.getString(R.string.backup_status_off), status)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.scroll).visibility)
    }
}
