package com.galtetor.app.rewrite.redesign.gallery.editor

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.getkeepsafe.morpheus.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.DeviceCamera
import unnamed.VaultType
import unnamed.SignedUpInstall
import unnamed.getOriginalMedia
import unnamed.waitUntil

/**
 * The redesign's video editor, from a video's details in the album's viewer: a trim of the clip's end is applied and the
 * trimmed clip is exported into the album.
 */
@RunWith(RobolectricTestRunner::class)
class PvVideoEditorActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    @Test
    fun aVideoOpensInTheEditorAndItsTrimIsExported() {
        val album = vault.albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        val original = vault.import(album.id, "clip.mp4", DeviceCamera.clip(4000))
        val gallery = vault.openAlbum("Trips")
        val grid = gallery.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        waitUntil { vault.draw(gallery); gallery.findViewById<View>(R.id.frame_layout_2).alpha == 1f }
        gallery.findViewById<View>(R.id.image_view_9).performClick()
        val editor = Screens.open(PvVideoEditorActivity::class.java, Screens.next(gallery)!!)

        val apply = editor.findViewById<View>(R.id.applyButton)
        val clip = editor.findViewById<View>(R.id.parentTop)
        val touch = editor.findViewById<View>(R.id.touchArea)
        waitUntil { clip.width > 0 && touch.isAttachedToWindow }
        assertFalse(apply.isEnabled)
        // The video in the crop view, fitted to its shape (320x240, wider than the space below the toolbar), fills the width
        // between the guidelines.
        val crop = editor.findViewById<ViewGroup>(R.id.crop)
        waitUntil { vault.draw(editor); crop.layoutParams.width > 0 && !crop.isLayoutRequested }
        assertEquals(editor.findViewById<View>(R.id.guidelineEnd).left - editor.findViewById<View>(R.id.guidelineStart).left, crop.getChildAt(0).width)
        // The end handle is dragged a quarter of the clip to the left.
        val y = clip.top + clip.height / 2f
        val start = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to clip.right - 5f, MotionEvent.ACTION_MOVE to clip.right - 5f - clip.width / 4f,
            MotionEvent.ACTION_UP to clip.right - 5f - clip.width / 4f).forEach { (action, x) ->
            touch.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0))
        }
        waitUntil { apply.isEnabled }
        apply.performClick()
        // The trimmed clip joins the album, shorter than the original.
        waitUntil { grid.childCount == 2 }
        val trimmed = vault.albums.observeAllFiles().blockingFirst().single { it.id != original.id }
        assertTrue(trimmed.getOriginalMedia()!!.duration!! < original.getOriginalMedia()!!.duration!!)
    }
}
