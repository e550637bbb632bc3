/*
 * Checks the video player screen under Robolectric against an unlocked install. Each test creates
 * an album, imports a video into it and opens the player on that video. One test compares the
 * player's media item with the download manager's URI and checks that it plays when ready. The
 * other seeks, recreates the activity and checks that the position carried over.
 */
package com.galtetor.app.rewrite.media.player

import androidx.media3.ui.PlayerView
import com.galtetor.app.App
import com.getkeepsafe.morpheus.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.VaultType
import unnamed.SignedUpInstall

/** The video player inflates its media3 player view and plays the store's video through it. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test, so each test gets its own unlocked install,
     * which the After method closes.
     */
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    @Test
    fun opensOnAVideoAndPlaysItsMedia() {
        val album = vault.albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        val video = vault.importVideo(album.id)

        val screen = Robolectric.buildActivity(VideoPlayerActivity::class.java, VideoPlayerActivity.createIntent(context, video)).setup().get()
        val player = screen.findViewById<PlayerView>(R.id.video_view).player!!
        assertEquals(App.settings.mediaDownloadManager.getMediaUri(video), player.currentMediaItem!!.localConfiguration!!.uri)
        assertEquals(true, player.playWhenReady)
    }

    @Test
    fun aRotationGoesOnFromWhereThePlaybackWas() {
        val album = vault.albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        val video = vault.importVideo(album.id)

        val screen = Robolectric.buildActivity(VideoPlayerActivity::class.java, VideoPlayerActivity.createIntent(context, video)).setup()
        screen.get().findViewById<PlayerView>(R.id.video_view).player!!.seekTo(1500)
        // Recreating the activity is how the test makes the configuration change of a rotation.
        screen.recreate()
        // The check is at least 1500 rather than equal, since playback may have moved past the
        // seek point by then.
        assertTrue(screen.get().findViewById<PlayerView>(R.id.video_view).player!!.currentPosition >= 1500)
    }
}
