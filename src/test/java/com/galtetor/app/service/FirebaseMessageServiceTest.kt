/*
 * Feeds data-only RemoteMessages into FirebaseMessageService and checks what the
 * NotificationManager shadow holds afterwards. The helper receive builds each message from
 * key/value pairs. The helper openedBy follows a posted notification's content PendingIntent to
 * the activity class it would start.
 */
package com.galtetor.app.service

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.galtetor.app.rewrite.redesign.gallery.PvGalleryActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.NotificationHelper

/** Shared-album pushes reach the user as notifications on the sharing channel. */
@RunWith(RobolectricTestRunner::class)
class FirebaseMessageServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val service = Robolectric.buildService(FirebaseMessageService::class.java).create().get()

    /**
     * Each pair becomes a string entry in the Bundle that the RemoteMessage wraps.
     */
    private fun receive(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))

    /**
     * Takes the last intent saved on the notification's PendingIntent, so the check covers the
     * target of the most recent post under that id.
     */
    private fun openedBy(id: Int) =
        shadowOf(shadowOf(notifications).getNotification(id).contentIntent).savedIntents.last().component!!.className

    @Test
    fun aNewCommentShowsANotificationThatOpensTheFile() {
        receive("type" to "4", "album_id" to "a1", "file_id" to "f1", "chat_id" to "c1")

        assertEquals(PvGalleryActivity::class.java.name, openedBy(NotificationHelper.NEW_COMMENT_PUSH_ID))
    }

    @Test
    fun uninstallPingsAndUnknownTypesShowNothing() {
        // A message that carries the uninstall-tracking key posts nothing, even with an otherwise
        // valid type and album. The next message's type value is expected to be unhandled, so it
        // posts nothing either.
        receive("af-uinstall-tracking" to "x", "type" to "4", "album_id" to "a1")
        receive("type" to "9", "album_id" to "a1")
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }

    @Test
    fun newMembersInOneAlbumOpenItsGalleryAndInTwoAlbumsTheHome() {
        // Both posts share one notification id. After a single album the notification opens that
        // album's gallery; after a member joins a second album, the replaced notification opens
        // the home instead.
        receive("type" to "3", "album_id" to "a1")
        assertEquals(PvGalleryActivity::class.java.name, openedBy(NotificationHelper.NEW_MEMBER_PUSH_ID))
        receive("type" to "3", "album_id" to "a2")
        assertEquals(PvMainActivity::class.java.name, openedBy(NotificationHelper.NEW_MEMBER_PUSH_ID))
    }
}
