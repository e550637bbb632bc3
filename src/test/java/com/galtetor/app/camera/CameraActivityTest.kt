/*
 * Checks that the camera screen, opened for the primary manifest's main album on a signed-up
 * legacy install, opens the one registered back camera and stays open. The field initializer
 * builds the install for each test instance, and the @After hook closes it.
 */
package com.galtetor.app.camera

import android.hardware.Camera
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowCamera
import unnamed.AlbumKey
import unnamed.ManifestId
import unnamed.SignedUpInstall
import unnamed.waitUntil

/** The in-app camera: the screen opens the back camera into its preview. */
@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own install, which stop()
     * closes.
     */
    private val install = SignedUpInstall(app, legacy = true)

    @After
    fun stop() = install.close()

    @Test
    fun opensTheBackCameraIntoThePreview() {
        // Registers camera id 0 as back-facing. The wait below passes only when the screen opens
        // that id.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val activity = Robolectric.buildActivity(CameraActivity::class.java,
            CameraActivity.createIntent(app, ManifestId.PRIMARY.id, AlbumKey.MAIN.id)).setup().get()
        waitUntil { ShadowCamera.getLastOpenedCameraId() == 0 }
        assertFalse(activity.isFinishing)
    }
}
