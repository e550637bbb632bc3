/*
 * Drives the break-in alerts screen from the home menu through settings, with a signed-up,
 * unlocked install per test instance that stop closes. One test stores a capture through the app's
 * capture callbacks and waits for both the file and one repository row. It then deletes from the
 * alerts menu and waits for the file to go. The other revokes the camera, answers the permission
 * request with empty arrays, and checks that the switch then asks again under a new request code.
 */
package com.galtetor.app.rewrite.redesign.settings.breakin

import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.rewrite.redesign.settings.PvSettingsMainActivity
import android.Manifest
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.R
import unnamed.SignedUpInstall
import unnamed.ViewIds
import unnamed.waitUntil

/** Break-in alerts: deleting them deletes their photos, through the app's WorkManager (DeleteFileWorker). */
@RunWith(RobolectricTestRunner::class)
class PvBreakinAlertsActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    @Test
    fun deletingTheAlertsDeletesTheirPhotos() {
        // A wrong PIN's capture, saved as the break-in camera saves it.
        val capture = App.settings.captureCallbacks
        val photo = capture.getCaptureFile()
        capture.saveCapture(vault.jpeg(), photo, 0)
        // The saved file and its repository row are stored separately, so the wait below checks
        // both the file on disk and a count of exactly one.
        capture.onCaptureSaved("0000", photo.path)
        waitUntil { photo.exists() && App.settings.breakinRepository.countAll().blockingGet() == 1 }

        val home = vault.home()
        shadowOf(home).clickMenuItem(ViewIds.menuSettings)
        val settings = Screens.open(PvSettingsMainActivity::class.java, Screens.next(home)!!)
        settings.findViewById<View>(ViewIds.row_two_layout).performClick()
        val alerts = Screens.open(PvBreakinAlertsActivity::class.java, Screens.next(settings)!!)
        // The options item deletes the alerts. Nothing is removed until the undo bar goes, hence
        // the polling on the file.
        shadowOf(alerts).clickMenuItem(ViewIds.optionsMenuItem)

        // The delete is committed when its undo bar goes.
        waitUntil { !photo.exists() }
        // Once the file is gone, the repository is read once and must be empty too.
        assertEquals(0, App.settings.breakinRepository.countAll().blockingGet())
    }

    @Test
    fun aCancelledCameraRequestIsAskedAgain() {
        // The camera was taken back in the system's settings.
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA)
        val home = vault.home()
        shadowOf(home).clickMenuItem(ViewIds.menuSettings)
        val settings = Screens.open(PvSettingsMainActivity::class.java, Screens.next(home)!!)
        settings.findViewById<View>(ViewIds.row_two_layout).performClick()
        val alerts = Screens.open(PvBreakinAlertsActivity::class.java, Screens.next(settings)!!)
        alerts.findViewById<View>(R.id.alertsSwitch).performClick()
        // The first request's code is kept to compare with the next one.
        val asked = shadowOf(alerts).lastRequestedPermission.requestCode
        // The system cancels the dialog: the result comes with no permissions and no grants.
        alerts.onRequestPermissionsResult(asked, emptyArray(), IntArray(0))

        alerts.findViewById<View>(R.id.alertsSwitch).performClick()
        // A different code shows the switch issued a fresh request instead of reusing the
        // cancelled one.
        assertNotEquals(asked, shadowOf(alerts).lastRequestedPermission.requestCode)
    }
}
