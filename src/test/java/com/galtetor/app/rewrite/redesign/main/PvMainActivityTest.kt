/*
 * Opens the home activity on an unlocked signed-up install, then changes albums through the
 * install's album API rather than the UI, and polls the RecyclerView's texts until each change
 * shows. The test covers creating albums, renaming and deleting one, and rejecting the main
 * folder's title with AlbumAlreadyExistsException both for a new album and for a rename.
 */
package com.galtetor.app.rewrite.redesign.main

import androidx.recyclerview.widget.RecyclerView
import com.galtetor.core.rewrite.media.AlbumAlreadyExistsException
import com.getkeepsafe.morpheus.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.FolderType
import unnamed.VaultType
import unnamed.SignedUpInstall
import unnamed.waitUntil

/** The redesign's home: the albums of the signed-up account's store, live as they are created, renamed and deleted. */
@RunWith(RobolectricTestRunner::class)
class PvMainActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * unlock() runs at construction, before any test body, so the activity is built on an unlocked
     * install.
     */
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    @Test
    fun homeListsTheStoresAlbumsAndFollowsCreateRenameAndDelete() {
        val albums = vault.albums
        // The activity is built before the albums exist, so the list has to pick them up while it
        // is showing.
        val home = Robolectric.buildActivity(PvMainActivity::class.java, PvMainActivity.createMainIntent(context)).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.recyclerAlbums)
        albums.createAlbum("Family", VaultType.REAL).blockingGet()
        val trips = albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        waitUntil { vault.texts(list).containsAll(listOf("Family", "Trips")) }

        // The main album's title is taken: neither a new album nor a rename may use it.
        val mainTitle = context.getString(FolderType.MAIN.title)
        albums.createAlbum(mainTitle, VaultType.REAL).test().assertError(AlbumAlreadyExistsException::class.java)
        // createNamedAlbum takes an existing album's id and a new title, so here it acts as a
        // rename of Trips, and it fails the same way a new album with that title does.
        albums.createNamedAlbum(trips.id, mainTitle).test().assertError(AlbumAlreadyExistsException::class.java)
        albums.createNamedAlbum(trips.id, "Beach").blockingGet()
        waitUntil { "Beach" in vault.texts(list) && "Trips" !in vault.texts(list) }
        // The album is fetched again by id before deletion, and the wait also requires Family to
        // stay, so only the one album may go.
        albums.deleteAlbum(albums.getAlbum(trips.id).blockingGet()).blockingAwait()
        waitUntil { "Beach" !in vault.texts(list) && "Family" in vault.texts(list) }
    }
}
