package com.galtetor.app.rewrite.redesign.trash

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.rewrite.redesign.gallery.move.PvMoveToAlbumActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.getkeepsafe.morpheus.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import unnamed.DecoyMode
import unnamed.MediaFileCache
import unnamed.VaultType
import unnamed.SignedUpInstall
import unnamed.connectNetwork
import unnamed.waitUntil

/** The redesign's trash, from the home screen: photos the album moved there are listed, one is restored, the rest deleted for good, from the disk too. */
@RunWith(RobolectricTestRunner::class)
class PvTrashActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    @Test
    fun photosDeletedInTheAlbumAreRestoredOrEmptiedFromTheTrash() {
        val albums = vault.albums
        val album = albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        val photos = listOf(vault.import(album.id), vault.import(album.id, "second.jpg"))
        connectNetwork()
        val home = vault.home()
        val gallery = vault.openAlbum("Trips", home)
        val grid = gallery.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { grid.childCount == 2 }
        grid.getChildAt(0).performLongClick()
        grid.getChildAt(1).performClick()
        gallery.findViewById<View>(R.id.image_view_7).performClick()
        waitUntil { albums.observeFileCount(DecoyMode.REAL).blockingFirst() == 2 }

        // The bottom bar's menu button (each album row has a menu button under the same id).
        home.findViewById<View>(R.id.bottomBar).findViewById<View>(R.id.buttonMenu).performClick()
        val trash = Screens.open(PvTrashActivity::class.java, Screens.next(home)!!)
        val list = trash.viewBinding.recyclerView
        waitUntil { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        // The grid spans the screen; a tap on a file opens the viewer, whose page fills the screen, and Back closes it.
        val screen = trash.viewBinding.root
        assertEquals(screen.width, list.width)
        assertTrue(list.getChildAt(0).width > 0)
        list.getChildAt(0).performClick()
        val pages = trash.viewBinding.pager.getChildAt(0) as RecyclerView
        waitUntil { vault.draw(trash); trash.viewBinding.pager.isShown && pages.childCount > 0 }
        assertEquals(listOf(screen.width, screen.height), pages.getChildAt(0).let { listOf(it.width, it.height) })
        trash.onBackPressed()
        waitUntil { vault.draw(trash); !trash.viewBinding.middleFrame.isShown }
        list.getChildAt(0).performLongClick()
        trash.viewBinding.buttonOne.performClick()
        val move = Screens.open(PvMoveToAlbumActivity::class.java, Screens.next(trash)!!)
        val targets = move.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { "Trips" in vault.texts(targets) }
        targets.getChildAt(0).findViewById<View>(R.id.albumCover).performClick()
        // Out of the trash, which lists the other one.
        waitUntil { albums.observeFileCount(DecoyMode.REAL).blockingFirst() == 1 && list.adapter!!.itemCount == 1 }

        trash.viewBinding.buttonThree.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        waitUntil { albums.observeFileCount(DecoyMode.REAL).blockingFirst() == 0 }
        waitUntil { albums.observeAllFiles().blockingFirst().size == 1 }
        // The app's WorkManager runs the queued cleanup (MediaCleanupWorker, ten seconds on): the emptied photo leaves the disk.
        val restored = albums.observeAllFiles().blockingFirst().single().id
        waitUntil { photos.none { it.id != restored && MediaFileCache.getFilesIdDir(context, it.id).exists() } }
        assertTrue(MediaFileCache.getFilesIdDir(context, restored).exists())
    }
}
