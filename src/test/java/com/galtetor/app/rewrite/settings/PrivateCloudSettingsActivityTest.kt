/*
 * Drives the private cloud settings screen of the rewrite under Robolectric. A signed-up, unlocked
 * install opens the rewrite home, and the home's sync menu item starts the settings activity,
 * which the test then builds from the captured intent. After each button click the test reads the
 * two switches, polling with waitUntil because their state changes only after the click returns.
 */
package com.galtetor.app.rewrite.settings

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.galtetor.app.App
import com.galtetor.app.rewrite.main.RewriteActivity
import com.getkeepsafe.morpheus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.SignedUpInstall
import unnamed.waitUntil

/** The rewrite's private cloud settings, opened from the rewrite home's sync item. */
@RunWith(RobolectricTestRunner::class)
class PrivateCloudSettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun itsSwitchesTurnBackupOnAndKeepUploadsToWifi() = SignedUpInstall(app, email = "cloud@example.com").use {
        // The install is unlocked before any activity is built. The whole test runs inside use, so
        // the install is closed even when an assertion fails.
        it.unlock()
        val home = Robolectric.buildActivity(RewriteActivity::class.java, RewriteActivity.createIntent(app)).setup().get()
        shadowOf(home).clickMenuItem(R.id.sync)
        // Reading nextStartedActivity consumes the intent that the menu click started. It is
        // passed on below, so the screen gets the same extras the home gave it.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(PrivateCloudSettingsActivity::class.java.name, next.component!!.className)
        val screen = Robolectric.buildActivity(PrivateCloudSettingsActivity::class.java, next).setup().get()
        val backup = screen.findViewById<SwitchCompat>(R.id.private_cloud_toggle_switch)
        val anyNetwork = screen.findViewById<SwitchCompat>(R.id.private_cloud_backup_switch)
        // The switches follow the backup status: off, over any network.
        waitUntil { anyNetwork.isChecked }
        // Backup is read only once anyNetwork has settled, so both switches come from the same
        // loaded status.
        assertFalse(backup.isChecked)

        screen.findViewById<View>(R.id.private_cloud_toggle_button).performClick()
        waitUntil { backup.isChecked }
        // The toggle writes through to the settings record of the account manifest, not just to
        // the switch.
        assertTrue(App.accountStore.accountManifests.manifestV2.settingsRecord.isSyncEnabled)
        screen.findViewById<View>(R.id.private_cloud_backup_button).performClick()
        // The backup button turns the any-network switch off, which by the test's name keeps
        // uploads to Wi-Fi.
        waitUntil { !anyNetwork.isChecked }
    }
}
