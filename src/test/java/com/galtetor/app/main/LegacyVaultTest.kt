package com.galtetor.app.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.media.gallery.GalleryActivity
import com.galtetor.app.media.mediaviewer.MediaViewerActivity
import com.galtetor.app.media.videoplayer.ExoPlayerActivity
import com.getkeepsafe.morpheus.R
import io.reactivex.Single
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import android.os.Environment
import android.content.pm.PackageManager
import android.hardware.Camera
import org.robolectric.shadows.ShadowCamera
import com.galtetor.app.camera.CameraActivity
import unnamed.getCaptureView
import unnamed.CameraController
import unnamed.AlbumKey
import unnamed.FolderType
import unnamed.ImportStorageFileTask
import unnamed.ManifestId
import unnamed.ResourceIds
import unnamed.SignedUpInstall
import unnamed.ViewIds
import unnamed.exportButton
import unnamed.getFileRecordsInFolder
import unnamed.share_button
import com.galtetor.app.safesend.SafeSendActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.recyclerView
import unnamed.waitFor
import unnamed.waitUntil

/** A signed-up legacy install, from the launcher through its home screen (MainActivity) to its albums and their files. */
@RunWith(RobolectricTestRunner::class)
class LegacyVaultTest {
    private val app = RuntimeEnvironment.getApplication()
    private val install = SignedUpInstall(app, legacy = true)
    private val manifest get() = App.session.mediaManifests().getManifestById(ManifestId.PRIMARY.id).blockingGet()

    @After
    fun stop() = install.close()

    /** Launches the LAUNCHER entry and returns the screen the front door opens. */
    private fun launch(): Activity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val info = app.packageManager.getActivityInfo(launch.component!!, 0)
        val door = Robolectric.buildActivity(Class.forName(info.targetActivity ?: info.name).asSubclass(Activity::class.java), launch).setup().get()
        var next: Intent? = null
        waitUntil { next = shadowOf(door).nextStartedActivity; next != null }
        return open(next!!)
    }

    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /** The home screen, unlocked as the lock screen leaves it after the right PIN. */
    private fun home(): MainActivity {
        PrivateActivity.requestForceUnlock()
        return launch() as MainActivity
    }

    /** Clicks [view] and opens the screen it starts. */
    private fun clickOpens(from: Activity, view: View): Activity {
        view.performClick()
        var next: Intent? = null
        waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        return open(next!!)
    }

    /** The row of [list] that shows [text], scrolled into view. */
    private fun row(list: RecyclerView, text: String): View {
        var found: View? = null
        waitUntil {
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in install.texts(it) }
            if (found == null) list.scrollBy(0, list.height / 2)
            found != null
        }
        return found!!
    }

    /** Stores a file in the main album as the app's legacy import task does. */
    private fun store(name: String, bytes: ByteArray) {
        val file = File(app.cacheDir, name).apply { writeBytes(bytes) }
        val m = manifest
        val t = ImportStorageFileTask(ManifestId.PRIMARY.id, AlbumKey.MAIN.id, file, false)
        t.execute(Single.just(m), null)
        System.err.println("STORE " + t.getStatus() + " " + System.identityHashCode(m) + " " + m.getFilesByLocation().blockingGet().mapValues { it.value.size })
    }

    @Test
    fun theLauncherOpensTheHomeScreenUnderTheLock() {
        // The app was left for another one (PrivateActivity.onStop), whatever an earlier screen of this process unlocked.
        App.initialized.set(true)
        val home = launch()
        assertTrue(home is MainActivity)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.lockScreenRoot) != null)
    }

    @Test
    fun theMainAlbumsGridListsItsFilesAndOpensTheViewerAndThePlayer() {
        val home = home()
        store("photo.jpg", install.jpeg())
        store("clip.mp4", ByteArray(256) { it.toByte() })
        val albums = home.findViewById<RecyclerView>(ViewIds.recyclerView)
        val gallery = clickOpens(home, row(albums, app.getString(FolderType.MAIN.title)).findViewById(R.id.listBackground))
        val grid = gallery.recyclerView
        waitUntil { grid.childCount == 2 }
        val viewer = clickOpens(gallery, grid.getChildAt(0).findViewById(ViewIds.GALLERY_THUMBNAIL)) as MediaViewerActivity
        // One page a file; the video's shows its play button.
        val pages = (0 until viewer.viewPager.childCount).map { viewer.viewPager.getChildAt(it) }
        assertEquals(2, pages.size)
        val player = clickOpens(viewer, pages.single { it.findViewById<View>(ViewIds.overlayIcon).isShown }.findViewById(ViewIds.overlayIcon))
        assertTrue(player is ExoPlayerActivity)
    }

    @Test
    fun aFileIsExportedBackToTheDevice() {
        val home = home()
        val jpeg = install.jpeg()
        store("photo.jpg", jpeg)
        val gallery = clickOpens(home, row(home.findViewById(ViewIds.recyclerView), app.getString(FolderType.MAIN.title)).findViewById(R.id.listBackground))
        waitUntil { gallery.recyclerView.childCount == 1 }
        gallery.recyclerView.getChildAt(0).findViewById<View>(ViewIds.GALLERY_THUMBNAIL).performLongClick()
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100)
        gallery.exportButton.performClick()
        val exported = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "public")
        waitUntil { install.runStartedServices(); exported.listFiles()?.size == 1 }
        // The export writes the record's EXIF orientation after the JPEG's start marker, then the picture as it came.
        val out = exported.listFiles()!!.single().readBytes()
        assertArrayEquals(jpeg.copyOfRange(2, jpeg.size), out.copyOfRange(out.size - jpeg.size + 2, out.size))
    }

    /** Safe send is offered in a shared vault's share sheet only (MediaMovePresenter), so it opens here on the gallery's two files. */
    @Test
    fun safeSendUploadsTwoFilesAndShowsTheLink() {
        home()
        store("one.jpg", install.jpeg())
        store("two.jpg", install.jpeg() + 0)
        val ids = manifest.getFileRecordsInFolder(AlbumKey.MAIN.id).map { it.id }
        val send = Robolectric.buildActivity(SafeSendActivity::class.java, SafeSendActivity.createIntent(app, ArrayList(ids))).setup().get()
        val ready = app.getString(ResourceIds.safe_send_link_ready_title)
        waitUntil { ready in install.texts(send.window.decorView) }
        send.share_button.performClick()
        val link = generateSequence { shadowOf(send).nextStartedActivity }.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val listed = OkHttpClient().newCall(Request.Builder().url(link.substringAfter(": ")).build()).execute().body!!.string()
        assertEquals(2, listed.lines().count { it.isNotBlank() })
    }

    @Test
    fun theCameraStoresTwoShotsInTheAlbum() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val home = home()
        home.findViewById<View>(ViewIds.fab).performClick()
        val camera = clickOpens(home, home.findViewById(ViewIds.fabCamera)) as CameraActivity
        waitUntil { ShadowCamera.getLastOpenedCameraId() == 0 }
        val presenter = CameraActivity::class.java.getDeclaredField("presenter").apply { isAccessible = true }.get(camera)
        val device = (presenter.javaClass.getDeclaredField("cameraManager").apply { isAccessible = true }.get(presenter) as CameraController).camera!!
        repeat(2) { shot ->
            camera.getCaptureView().performClick()
            // The device focuses and takes the picture.
            waitUntil { shadowOf(device).hasRequestedAutoFocus() }
            shadowOf(device).invokeAutoFocusCallback(true, device)
            waitUntil { manifest.getFileRecordsInFolder(AlbumKey.MAIN.id).size == shot + 1 }
        }
    }
}
