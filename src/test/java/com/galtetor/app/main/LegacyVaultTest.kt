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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AlbumKey
import unnamed.FolderType
import unnamed.ImportStorageFileTask
import unnamed.ManifestId
import unnamed.SignedUpInstall
import unnamed.ViewIds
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
}
