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
import unnamed.tap
import unnamed.waitUntil

/** The redesign's trash, from the home screen: photos the album moved there are listed, one is restored from the viewer, one from the selection, the rest deleted for good, from the disk too. */
@RunWith(RobolectricTestRunner::class)
class PvTrashActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    /** Selects the [count] photos of the album Trips on the home screen, deletes them and opens the trash, which lists them. */
    private fun trashFromTrips(count: Int): PvTrashActivity {
        val home = vault.home()
        val gallery = vault.openAlbum("Trips", home)
        val grid = gallery.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { grid.childCount == count }
        grid.getChildAt(0).performLongClick()
        for (i in 1 until count) grid.getChildAt(i).performClick()
        gallery.findViewById<View>(R.id.image_view_7).performClick()
        waitUntil { vault.albums.observeFileCount(DecoyMode.REAL).blockingFirst() == count }

        // The bottom bar's menu button (each album row has a menu button under the same id).
        home.findViewById<View>(R.id.bottomBar).findViewById<View>(R.id.buttonMenu).performClick()
        val trash = Screens.open(PvTrashActivity::class.java, Screens.next(home)!!)
        val list = trash.viewBinding.recyclerView
        waitUntil { list.adapter!!.itemCount == count && list.childCount == count }
        return trash
    }

    @Test
    fun photosDeletedInTheAlbumAreRestoredOrEmptiedFromTheTrash() {
        val albums = vault.albums
        val album = albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        val photos = listOf(vault.import(album.id), vault.import(album.id, "second.jpg"), vault.import(album.id, "third.jpg"))
        connectNetwork()
        val trash = trashFromTrips(3)
        val list = trash.viewBinding.recyclerView
        // Restore opens the album chooser; choosing the album takes the file out of the trash, which lists the others.
        fun restoreToTrips(left: Int) {
            val move = Screens.open(PvMoveToAlbumActivity::class.java, Screens.next(trash)!!)
            val targets = move.findViewById<RecyclerView>(R.id.recycler)
            waitUntil { "Trips" in vault.texts(targets) }
            targets.getChildAt(0).findViewById<View>(R.id.albumCover).performClick()
            waitUntil { albums.observeFileCount(DecoyMode.REAL).blockingFirst() == left && list.adapter!!.itemCount == left }
        }
        // The grid spans the screen; a tap on a file opens the viewer, whose page fills the screen, with its Restore on top.
        val screen = trash.viewBinding.root
        assertEquals(screen.width, list.width)
        assertTrue(list.getChildAt(0).width > 0)
        tap(list.getChildAt(0))
        val pages = trash.viewBinding.pager.getChildAt(0) as RecyclerView
        waitUntil { vault.draw(trash); trash.viewBinding.coordinator.alpha == 1f && !trash.viewBinding.transitionView.isAnimating() && pages.childCount > 0 }
        assertEquals(listOf(screen.width, screen.height), pages.getChildAt(0).let { listOf(it.width, it.height) })
        tap(trash.viewBinding.buttonFive)
        restoreToTrips(2)
        // The viewer's back closes it; a long press slides in the selection bar, whose Restore restores the selected file.
        tap(trash.viewBinding.thirdIcon)
        waitUntil { vault.draw(trash); !trash.viewBinding.middleFrame.isShown }
        list.getChildAt(0).performLongClick()
        waitUntil { vault.draw(trash); trash.viewBinding.bottomFrame.translationY == 0f }
        tap(trash.viewBinding.buttonOne)
        restoreToTrips(1)

        trash.viewBinding.buttonThree.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        waitUntil { albums.observeFileCount(DecoyMode.REAL).blockingFirst() == 0 }
        waitUntil { albums.observeAllFiles().blockingFirst().size == 2 }
        // The app's WorkManager runs the queued cleanup (MediaCleanupWorker, ten seconds on): the emptied photo leaves the disk.
        val restored = albums.observeAllFiles().blockingFirst().map { it.id }
        waitUntil { photos.none { it.id !in restored && MediaFileCache.getFilesIdDir(context, it.id).exists() } }
        assertTrue(restored.all { MediaFileCache.getFilesIdDir(context, it).exists() })
    }

    @Test
    fun anEmptiedTrashHasNothingLeftToDelete() {
        val albums = vault.albums
        val album = albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        vault.import(album.id)
        val trash = trashFromTrips(1)
        trash.viewBinding.recyclerView.getChildAt(0).performLongClick()
        trash.viewBinding.primaryButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        waitUntil { albums.observeFileCount(DecoyMode.REAL).blockingFirst() == 0 && trash.viewBinding.leftActions.visibility == View.VISIBLE }
        // The trash is empty: emptying it asks nothing.
        val dialogs = ShadowDialog.getShownDialogs().size
        trash.viewBinding.buttonThree.performClick()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }
}
