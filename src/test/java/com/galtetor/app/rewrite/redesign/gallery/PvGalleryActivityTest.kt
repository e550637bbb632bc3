package com.galtetor.app.rewrite.redesign.gallery

import androidx.recyclerview.widget.RecyclerView
import com.getkeepsafe.morpheus.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.VaultType
import unnamed.SignedUpInstall
import unnamed.waitUntil

/** The redesign's album gallery lists the album's media for a free account (whose ads load nothing). */
@RunWith(RobolectricTestRunner::class)
class PvGalleryActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    @Test
    fun showsTheAlbumsMedia() {
        val album = vault.albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        vault.import(album.id)
        vault.import(album.id, "second.jpg")

        val gallery = Robolectric.buildActivity(PvGalleryActivity::class.java, PvGalleryActivity.createIntent(context, album.id)).setup().get()
        val list = gallery.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter!!.itemCount == 2 }
    }
}
