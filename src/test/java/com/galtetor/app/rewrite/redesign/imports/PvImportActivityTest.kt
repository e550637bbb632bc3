/*
 * Builds the import activity under Robolectric on a signed-up install and waits until its fragment
 * container holds the gallery fragment. It then clicks the photo tab and waits for the camera
 * fragment and for its preview to report streaming, before checking that the tab is selected. Each
 * step polls because fragment swaps and the camera preview settle asynchronously, so an assertion
 * made straight after the click could run too early.
 */
package com.galtetor.app.rewrite.redesign.imports

import androidx.camera.view.PreviewView
import com.galtetor.app.rewrite.redesign.imports.gallery.PvGalleryImportFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.CameraFragment
import unnamed.SignedUpInstall
import unnamed.ViewIds
import unnamed.waitUntil

/** The import screen: it opens on the device gallery, and its photo tab opens the camera. */
@RunWith(RobolectricTestRunner::class)
class PvImportActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created per test instance, so every test gets its own install, which the After method
     * closes.
     */
    private val install = SignedUpInstall(app)

    @After
    fun stop() = install.close()

    @Test
    fun opensOnTheGalleryAndThePhotoTabOpensTheCamera() {
        val activity = Robolectric.buildActivity(PvImportActivity::class.java, PvImportActivity.createIntent(app, null)).setup().get()
        waitUntil { activity.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer) is PvGalleryImportFragment }
        activity.viewBinding.photoTab.performClick()
        waitUntil { activity.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer) is CameraFragment }
        // The cast is reached only after the wait above has seen a CameraFragment in the
        // container.
        val camera = activity.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer) as CameraFragment
        waitUntil { camera.viewBinding.cameraPreview.previewStreamState.value == PreviewView.StreamState.STREAMING }
        assertTrue(activity.viewBinding.photoTab.isSelected)
    }
}
