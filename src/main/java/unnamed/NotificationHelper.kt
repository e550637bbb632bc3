/*
 * Posts Android notifications for shared-album activity (new files, new members, favorites, new
 * comments and comment replies) on one channel, grouped under a single summary notification, and
 * records receive events through AnalyticsDispatcher. Each show method logs the event, builds a
 * notification for its kind plus a group summary, and picks a tap action. It then cancels and
 * reposts its kind's fixed notification id, and posts the summary under SUMMARY_PUSH_ID. The file,
 * member and favorite paths share a SharedPreferences file of per-key album-id sets through
 * incrementCounter. The size of a set decides the plural wording and whether a tap opens one album
 * or the main activity, and clearCounters resets the sets. The two comment paths post nothing when
 * DocumentFlagStore reports the COMMENTS flag for the file and album.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.galtetor.app.rewrite.redesign.gallery.PvGalleryActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity

class NotificationHelper(
        val context: Context,
        val analytics: AnalyticsDispatcher,
        val sharingRepository: DocumentFlagStore) {

    /**
     * Created on first use, so constructing the helper does not look up the system service; every
     * cancel and notify call below goes through this one instance.
     */
    val notificationManager: NotificationManager by lazy {
        context.getNotificationManager()
    }

    /**
     * Holds the three album-id sets that incrementCounter fills and clearCounters removes.
     */
    val preferences: SharedPreferences by lazy {
        context.sharedPreferences("sharing_notification_counters")
    }


    /**
     * Registers the channel that every builder here names through CHANNEL_ID, and does nothing
     * when isOreo() is false. The name and the description come from the same string resource.
     * Creating a channel again with the same id does not add a second channel.
     */
    fun createNotificationChannel2() {
        if (isOreo()) {
            val name = context.getString(ResourceIds.sharingNotificationChannel)
            val descriptionText = context.getString(ResourceIds.sharingNotificationChannel)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = descriptionText
            notificationManager.createNotificationChannel(channel)
        }
    }

    // Records the album under the given key and returns how many distinct albums are stored there.
    fun incrementCounter(albumId: String?, key: String): Int {
        // A null album id returns 1 without reading or writing storage. Otherwise the id is added
        // to a new mutable copy of the stored set, so a repeated id leaves the size unchanged:
        // with {"a"} stored, adding "a" returns 1 and adding "b" returns 2. The edit block writes
        // the whole set back under the key, using apply by default.
        albumId?.let { id ->
            val set = preferences.getStringSet(key)
                    .toMutableSet()
                    .apply { add(id) }
            preferences.edit {
                putStringSet(key, set)
            }
            return set.size
        }
        return 1
    }

    companion object {
        /**
         * Every builder passes this id, so it must match the channel registered in
         * createNotificationChannel2.
         */
        const val CHANNEL_ID: String = "com.galtetor.app.rewrite.redesign.gallery.sharing.PvSharingNotifications.notificationChannel"
        /**
         * Each kind posts under its own fixed id, so a new event of one kind replaces the previous
         * notification of that kind instead of stacking. SUMMARY_PUSH_ID is shared by all five
         * kinds for the group summary.
         */
        const val NEW_FILE_PUSH_ID = 1000
        const val FAVORITED_FILE_PUSH_ID = 1001
        const val NEW_MEMBER_PUSH_ID = 1002
        const val NEW_COMMENT_PUSH_ID = 1003
        const val COMMENT_REPLY_PUSH_ID = 1004
        const val SUMMARY_PUSH_ID = 1100
    }

    /**
     * Records a push-open event with the given source, type and album id; it posts and cancels
     * nothing.
     */
    fun trackNotification(type: String, from: String, albumId: String?) {
        analytics.trackEvent(
                AnalyticsEvents.pushNotificationOpen,
                "from" to from,
                "type" to type,
                "album id" to albumId)
    }

    /**
     * The result serves only as the PendingIntent request code, never as the notification id.
     * Different albums or files therefore get separate PendingIntents, while equal keys share one,
     * whose extras are overwritten under FLAG_UPDATE_CURRENT.
     */
    fun buildNotificationId(
            type: String,
            albumId: String?,
            fileId: String?): Int {
        // Null ids become empty strings before joining, so a null album id and an empty one give
        // the same key. Example: type "new member", album "A", file null gives "new member|A|",
        // and the String hashCode of that text is returned.
        val notificationUrl = listOf(type, albumId ?: "", fileId ?: "").joinToString("|")
        return notificationUrl.hashCode()
    }

    /**
     * After this, the next file, favorite or member event counts 1 again, so its tap opens the
     * album directly when an album id is present.
     */
    fun clearCounters() {
        preferences.edit {
            remove("NEW_SHARED_ALBUM_FILE")
            remove("FAVORITED_SHARED_FILE")
            remove("NEW_SHARED_ALBUM_MEMBER")
        }
    }

    /**
     * Leaves the counters alone and sets no body text. A tap action is attached only when albumId
     * is present.
     */
    fun showCommentReplyNotification(
            albumId: String?,
            fileId: String?,
            chatId: String?) {
        // The flag lookup runs only when both ids are non-null. When it returns true, the method
        // returns before logging, posting or tracking anything.
        val hasFlag = albumId != null && fileId != null &&
                sharingRepository.hasAlbumFlag(AlbumEvent.COMMENTS, fileId, albumId)
        if (hasFlag) {
            return
        }
        val type = "comment reply"
        ErrorLogger.logInfo(
                "Handling notification for comment reply." +
                        " Album ID: $albumId, File ID: $fileId, Chat ID: $chatId")

        val notificationId = buildNotificationId(type, albumId, fileId)

        val title = context.getString(ResourceIds.commentReplyTitle)

        // The child notification auto-cancels on tap, alerts on every post, and joins the
        // "sharing" group that the summary below heads.
        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setColor(ContextCompat.getColor(context, ColorRes2.notificationColor))
                .setContentTitle(title)
                .setOnlyAlertOnce(false)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("sharing")

        // The summary repeats the latest title without auto-cancel. Every show method reposts it
        // under SUMMARY_PUSH_ID, so it carries the text of whichever event was posted last.
        val summaryNotificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setColor(ContextCompat.getColor(context, ColorRes2.notificationColor))
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("sharing")
                .setGroupSummary(true)

        // A tap builds a back stack of the main activity and then the gallery opened at this album
        // and file, so Back from the gallery returns to the main activity. With a null albumId, no
        // content intent is set.
        if (albumId != null) {
            val intent = PvMainActivity.createIntent(context)
            val newFileIntent = PvGalleryActivity.createIntent(
                    context, albumId, fileId, true, type)
            // FLAG_IMMUTABLE declares the PendingIntent's mutability, which newer platform targets
            // require, and FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent
            // with the same request code.
            notificationBuilder.setContentIntent(TaskStackBuilder.create(context)
                    .addNextIntent(intent)
                    .addNextIntent(newFileIntent)
                    .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }

        // Cancelling first removes any earlier reply notification, so the new one is posted fresh
        // rather than updated in place. The summary follows the child, so the group already has a
        // member when its summary appears.
        notificationManager.cancel(COMMENT_REPLY_PUSH_ID)
        notificationManager.notify(COMMENT_REPLY_PUSH_ID, notificationBuilder.build())
        notificationManager.notify(SUMMARY_PUSH_ID, summaryNotificationBuilder.build())
        // Null ids are passed to analytics as they are.
        analytics.trackEvent(
                AnalyticsEvents.pushNotificationReceive,
                "from" to "shared album comment",
                "type" to type,
                "album id" to albumId,
                "file id" to fileId,
                "chat id" to chatId)
    }

    /**
     * Mirrors showCommentReplyNotification step for step, including the same COMMENTS flag check.
     * Only the title resource, the type string and NEW_COMMENT_PUSH_ID differ.
     */
    fun showNewCommentNotification(
            albumId: String?,
            fileId: String?,
            chatId: String?) {
        val hasFlag = albumId != null && fileId != null &&
                sharingRepository.hasAlbumFlag(AlbumEvent.COMMENTS, fileId, albumId)
        if (hasFlag) {
            return
        }
        val type = "new comment"
        ErrorLogger.logInfo(
                "Handling notification for new comment on file." +
                        " Album ID: $albumId, File ID: $fileId, Chat ID: $chatId")

        val notificationId = buildNotificationId(type, albumId, fileId)

        val title = context.getString(ResourceIds.newCommentTitle)

        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setColor(ContextCompat.getColor(context, ColorRes2.notificationColor))
                .setContentTitle(title)
                .setOnlyAlertOnce(false)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("sharing")

        val summaryNotificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setColor(ContextCompat.getColor(context, ColorRes2.notificationColor))
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("sharing")
                .setGroupSummary(true)

        if (albumId != null) {
            val intent = PvMainActivity.createIntent(context)
            val newFileIntent = PvGalleryActivity.createIntent(
                    context, albumId, fileId, true, type)
            notificationBuilder.setContentIntent(TaskStackBuilder.create(context)
                    .addNextIntent(intent)
                    .addNextIntent(newFileIntent)
                    .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }

        notificationManager.cancel(NEW_COMMENT_PUSH_ID)
        notificationManager.notify(NEW_COMMENT_PUSH_ID, notificationBuilder.build())
        notificationManager.notify(SUMMARY_PUSH_ID, summaryNotificationBuilder.build())
        analytics.trackEvent(
                AnalyticsEvents.pushNotificationReceive,
                "from" to "shared album comment",
                "type" to type,
                "album id" to albumId,
                "file id" to fileId,
                "chat id" to chatId)
    }

    /**
     * Counts the distinct albums that had a new member since the last clearCounters, and uses that
     * count for the plural title and body and for the tap target.
     */
    fun showNewMemberNotification(
            albumId: String?) {
        val type = "new member"
        ErrorLogger.logInfo(
                "Handling notification for new member in shared album. Album ID: $albumId")

        val count = incrementCounter(albumId, "NEW_SHARED_ALBUM_MEMBER")
        // The file id is always null here, so every member notification for one album uses the
        // same request code.
        val notificationId = buildNotificationId(type, albumId, null)

        // getQuantityString picks the plural form from count alone; no format arguments are
        // passed.
        val title = context.resources.getQuantityString(PluralRes.newMemberTitle, count)
        val body = context.resources.getQuantityString(PluralRes.newMemberText, count)

        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setColor(ContextCompat.getColor(context, ColorRes2.notificationColor))
                .setContentTitle(title)
                .setContentText(body)
                .setOnlyAlertOnce(false)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("sharing")

        val summaryNotificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setColor(ContextCompat.getColor(context, ColorRes2.notificationColor))
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("sharing")
                .setGroupSummary(true)

        // One distinct album (count 1) with a known id opens the gallery for that album on top of
        // the main activity. More albums, or a null albumId, open the main activity's notification
        // intent carrying type and albumId. Example: two joins in album A leave {A}, count 1, so
        // the tap opens A; a join in album B gives {A, B}, count 2, so the tap opens the main
        // activity.
        notificationBuilder.setContentIntent(
                if (albumId != null && count == 1) {
                    val intent = PvMainActivity.createIntent(context)
                    val newFileIntent = PvGalleryActivity.createIntent(
                            context, albumId, isSharedAlbum = true, source = type)
                    TaskStackBuilder.create(context)
                            .addNextIntent(intent)
                            .addNextIntent(newFileIntent)
                            .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                } else {
                    val intent = PvMainActivity.createNotificationIntent(context, type, albumId)
                    TaskStackBuilder.create(context)
                            .addNextIntent(intent)
                            .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }
        )

        notificationManager.cancel(NEW_MEMBER_PUSH_ID)
        notificationManager.notify(NEW_MEMBER_PUSH_ID, notificationBuilder.build())
        notificationManager.notify(SUMMARY_PUSH_ID, summaryNotificationBuilder.build())
        analytics.trackEvent(
                AnalyticsEvents.pushNotificationReceive,
                "from" to "shared album",
                "type" to type,
                "album id" to albumId)
    }

    /**
     * Follows the same flow as showNewMemberNotification, using the NEW_SHARED_ALBUM_FILE counter.
     * fileId is only logged: it is not part of the request code or the tap intent, so one
     * notification covers new files across all counted albums.
     */
    fun showNewFileNotification(
            albumId: String?,
            fileId: String?) {
        val type = "new content"
        ErrorLogger.logInfo(
                "Handling notification for new file in shared album." +
                        " Album ID: $albumId, File ID: $fileId")

        val count = incrementCounter(albumId, "NEW_SHARED_ALBUM_FILE")
        val notificationId = buildNotificationId(type, albumId, null)

        val title = context.resources.getQuantityString(PluralRes.newFileTitle, count)
        val body = context.resources.getQuantityString(PluralRes.newFileText, count)

        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setColor(ContextCompat.getColor(context, ColorRes2.notificationColor))
                .setContentTitle(title)
                .setContentText(body)
                .setOnlyAlertOnce(false)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("sharing")

        val summaryNotificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setColor(ContextCompat.getColor(context, ColorRes2.notificationColor))
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("sharing")
                .setGroupSummary(true)

        notificationBuilder.setContentIntent(
                if (albumId != null && count == 1) {
                    val intent = PvMainActivity.createIntent(context)
                    val newFileIntent = PvGalleryActivity.createIntent(
                            context, albumId, isSharedAlbum = true, source = type)
                    TaskStackBuilder.create(context)
                            .addNextIntent(intent)
                            .addNextIntent(newFileIntent)
                            .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                } else {
                    val intent = PvMainActivity.createNotificationIntent(context, type, albumId)
                    TaskStackBuilder.create(context)
                            .addNextIntent(intent)
                            .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }
        )

        notificationManager.cancel(NEW_FILE_PUSH_ID)
        notificationManager.notify(NEW_FILE_PUSH_ID, notificationBuilder.build())
        notificationManager.notify(SUMMARY_PUSH_ID, summaryNotificationBuilder.build())
        analytics.trackEvent(
                AnalyticsEvents.pushNotificationReceive,
                "from" to "shared album",
                "type" to type,
                "album id" to albumId)
    }

    /**
     * Follows the same flow as the new-file path, using the FAVORITED_SHARED_FILE counter, except
     * that fileId goes into the request code and into the single-album gallery intent, so the tap
     * opens that file.
     */
    fun showFavoritedNotification(
            albumId: String?,
            fileId: String?) {
        val type = "favorite"
        ErrorLogger.logInfo(
                "Handling notification for file favorited in shared album." +
                        " Album ID: $albumId, File ID: $fileId")

        val count = incrementCounter(albumId, "FAVORITED_SHARED_FILE")
        val notificationId = buildNotificationId(type, albumId, fileId)

        val title = context.resources.getQuantityString(PluralRes.favoritedTitle, count)
        val body = context.resources.getQuantityString(PluralRes.favoritedText, count)

        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setColor(ContextCompat.getColor(context, ColorRes2.notificationColor))
                .setContentTitle(title)
                .setContentText(body)
                .setOnlyAlertOnce(false)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("sharing")

        val summaryNotificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setColor(ContextCompat.getColor(context, ColorRes2.notificationColor))
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("sharing")
                .setGroupSummary(true)

        notificationBuilder.setContentIntent(
                if (albumId != null && count == 1) {
                    val intent = PvMainActivity.createIntent(context)
                    val newFileIntent = PvGalleryActivity.createIntent(
                            context, albumId, fileId, true, type)
                    TaskStackBuilder.create(context)
                            .addNextIntent(intent)
                            .addNextIntent(newFileIntent)
                            .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                } else {
                    val intent = PvMainActivity.createNotificationIntent(context, type, albumId)
                    TaskStackBuilder.create(context)
                            .addNextIntent(intent)
                            .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }
        )

        notificationManager.cancel(FAVORITED_FILE_PUSH_ID)
        notificationManager.notify(FAVORITED_FILE_PUSH_ID, notificationBuilder.build())
        notificationManager.notify(SUMMARY_PUSH_ID, summaryNotificationBuilder.build())
        // Tracking runs after posting, with the source "shared album", and sends no file id.
        analytics.trackEvent(
                AnalyticsEvents.pushNotificationReceive,
                "from" to "shared album",
                "type" to type,
                "album id" to albumId)
    }
}
