/*
 * Drives a signed-up, unlocked vault through the UI: it creates an album, imports two photos,
 * opens the backup screen from the home screen's sync button, turns sync on and waits until every
 * file reports backed up. It then compares the locally cached media bytes of both photos with the
 * objects held by the storage server, as sets, so order and duplicates don't count. Each test
 * instance builds its own vault, and stop closes it after the test.
 */
package com.galtetor.core.rewrite.sync

import android.view.View
import android.widget.TextView
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.rewrite.redesign.settings.backup.PvSettingsBackupActivity
import com.getkeepsafe.morpheus.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.BackupState
import unnamed.MediaFileCache
import unnamed.SignedUpInstall
import unnamed.VaultType
import unnamed.connectNetwork
import unnamed.press
import unnamed.waitUntil

/** Backup and sync, run by the app's WorkManager against the server stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MediaSyncTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Unlocked before any test body runs; stop closes it after each test.
     */
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    @Test
    fun syncTurnedOnInTheBackupScreenUploadsThePhotosToTheStorage() {
        val album = vault.albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        val photos = listOf(vault.import(album.id, "a.jpg"), vault.import(album.id, "b.jpg"))
        val home = vault.home()
        home.findViewById<View>(R.id.buttonSync).performClick()
        val backup = Screens.open(PvSettingsBackupActivity::class.java, Screens.next(home)!!)
        // The switch is read once both the backup state and the space saver's status have come in.
        waitUntil { backup.findViewById<View>(R.id.scroll).isShown && backup.findViewById<TextView>(R.id.textSpaceSaverSaved).text.isNotEmpty() }
        connectNetwork()
        press(backup.findViewById(R.id.switchSync))

        // Polls until every file the albums repository reports, not only the two imported here, is
        // BACKED_UP.
        waitUntil { vault.albums.observeAllFiles().blockingFirst().all { it.backupState == BackupState.BACKED_UP } }
        // Each photo contributes one byte array per entry in its mediaList, read from the local
        // media cache by photo id and media type.
        val media = photos.flatMap { photo -> photo.mediaList.map { MediaFileCache.getMediaFile(context, photo.id, it.type).readBytes() } }
        // ByteArray compares by identity, so both sides are turned into lists and then sets, which
        // compares contents regardless of order.
        assertEquals(media.map { it.toList() }.toSet(), vault.servers.storage.objects().map { it.toList() }.toSet())
    }
}
