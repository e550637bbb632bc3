package com.galtetor.app.rewrite.redesign.gallery.editor

import android.view.ViewGroup
import com.galtetor.app.App
import com.getkeepsafe.morpheus.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.VaultType
import unnamed.SignedUpInstall
import unnamed.waitUntil

/** The redesign's video editor opens on a video of the store and puts it on its crop surface. */
@RunWith(RobolectricTestRunner::class)
class PvVideoEditorActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    @Test
    fun opensOnAVideoAndShowsItForCropping() {
        val album = vault.albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        val video = vault.importVideo(album.id)

        Robolectric.buildActivity(PvVideoEditorActivity::class.java, PvVideoEditorActivity.newIntent(context, video.id)).setup()
        // The screen may be recreated once the app applies its theme: the resumed one is checked.
        fun editor() = App.instance.currentActivity?.get() as PvVideoEditorActivity
        waitUntil { editor().findViewById<ViewGroup>(R.id.crop).childCount == 1 }
        assertFalse(editor().isFinishing)
    }
}
