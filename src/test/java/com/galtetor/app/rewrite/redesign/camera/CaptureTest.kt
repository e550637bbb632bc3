/*
 * Exercises the import screen's photo and video capture tabs end to end. Each test creates an
 * album, opens its gallery, taps the add button, and builds the import activity from the intent
 * the gallery started. It then switches tabs, waits for the camera fragment and a streaming
 * preview, and captures. Success is read from the gallery grid's adapter count, which grows as
 * captured files are saved into that album. The vault is unlocked when the test instance is built
 * and closed after each test.
 */
package com.galtetor.app.rewrite.redesign.camera

import android.app.Activity
import android.widget.Button
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galtetor.app.rewrite.redesign.gallery.PvGalleryActivity
import com.galtetor.app.rewrite.redesign.imports.PvImportActivity
import com.galtetor.app.rewrite.redesign.imports.viewer.PvImportViewerActivity
import com.getkeepsafe.morpheus.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CameraFragment
import unnamed.VideoImportFragment
import unnamed.SignedUpInstall
import unnamed.VaultType
import unnamed.ViewIds
import unnamed.waitUntil

/** The import screen's camera tabs on the device's camera: what they take lands in the album the screen was opened from. */
@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Unlocked at construction so albums can be created and imported into straight away.
     */
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    /** Opens the album and its import screen, as its add button does. */
    private fun importScreen(): Pair<RecyclerView, PvImportActivity> {
        // Each call creates a new album named Trips; every test calls this once.
        val album = vault.albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        val gallery = Robolectric.buildActivity(PvGalleryActivity::class.java, PvGalleryActivity.createIntent(context, album.id)).setup().get()
        gallery.findViewById<Button>(R.id.button).performClick()
        // The grid comes from the gallery, not the import screen, so captures are checked where
        // the album shows them.
        return gallery.findViewById<RecyclerView>(R.id.recycler_view) to started(gallery) as PvImportActivity
    }

    /**
     * Builds whichever activity the next started intent names; if nothing was started the intent
     * is null and the call fails.
     */
    private fun started(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        // Class.forName yields an untyped class, and the cast lets buildActivity accept it; a
        // class that is not an activity fails when built.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    @Test
    fun twoPhotosReviewedInTheViewerAreInTheAlbum() {
        val (album, import) = importScreen()
        import.viewBinding.photoTab.performClick()
        // The tab swaps its fragment asynchronously, so the container is polled until the camera
        // fragment is there.
        waitUntil { import.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer) is CameraFragment }
        val camera = (import.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer) as CameraFragment).viewBinding
        // Capturing waits until the preview reports STREAMING.
        waitUntil { camera.cameraPreview.previewStreamState.value == PreviewView.StreamState.STREAMING }
        // Each capture waits for the button to be enabled again and the progress to hide, so the
        // second shot never overlaps the first.
        repeat(2) {
            camera.buttonCapture.performClick()
            waitUntil { camera.buttonCapture.isEnabled && !camera.progressImport.isShown }
        }
        // Two captures mean two items in the album's grid.
        waitUntil { album.adapter!!.itemCount == 2 }

        camera.buttonLastVideo.performClick()
        // The viewer opens on what was just captured, and its pager should hold both photos.
        val viewer = started(import) as PvImportViewerActivity
        waitUntil { viewer.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount == 2 }
        viewer.findViewById<Button>(R.id.backButton).performClick()
        assertTrue(viewer.isFinishing)
        // Leaving the viewer with back finishes it without dropping either photo from the album.
        assertTrue(album.adapter!!.itemCount == 2)
    }

    @Test
    fun aShortVideoIsSavedInTheAlbum() {
        val (album, import) = importScreen()
        import.viewBinding.videoTab.performClick()
        // The video tab swaps in its own fragment, awaited like the photo one.
        waitUntil { import.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer) is VideoImportFragment }
        val camera = (import.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer) as VideoImportFragment).viewBinding
        waitUntil { camera.cameraPreview.previewStreamState.value == PreviewView.StreamState.STREAMING }
        camera.buttonCapture.performClick()
        // Recording runs until the timer shows one second, so the stopped clip is not empty.
        waitUntil { camera.videoTime.text == "0:00:01" }
        camera.buttonStopCapture.performClick()

        // The import service the screen starts saves the video.
        waitUntil { vault.runStartedServices(); album.adapter!!.itemCount == 1 }
    }
}
