package com.galtetor.app.rewrite.redesign.trash

import android.view.View
import com.galtetor.app.rewrite.redesign.gallery.move.PvMoveToAlbumActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.DecoyMode
import unnamed.VaultType
import unnamed.SignedUpInstall
import unnamed.waitUntil

/** The redesign's trash: a file the gallery moved to the trash is listed, offered for restore, and deleted for good. */
@RunWith(RobolectricTestRunner::class)
class PvTrashActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    @Test
    fun listsTrashedFilesOffersThemForRestoreAndEmptiesTheTrash() {
        val albums = vault.albums
        val album = albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        val photo = vault.import(album.id)
        val kept = vault.import(album.id, "kept.jpg")
        albums.countMatchingFiles(listOf(photo), DecoyMode.REAL).blockingGet()

        val trash = Robolectric.buildActivity(PvTrashActivity::class.java, PvTrashActivity.createIntent(context)).setup().get()
        val list = trash.viewBinding.recyclerView
        waitUntil { list.adapter!!.itemCount == 1 }
        trash.presenter.moveAllToAlbum()
        val restore = shadowOf(trash).nextStartedActivity
        assertEquals(PvMoveToAlbumActivity::class.java.name, restore.component!!.className)

        trash.viewBinding.buttonThree.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        waitUntil { albums.observeAllMediaFiles(DecoyMode.REAL).blockingFirst().isEmpty() }
        assertEquals(listOf(kept.id), albums.observeAllFiles().blockingFirst().map { it.id })
    }
}
