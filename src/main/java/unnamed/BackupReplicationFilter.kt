/*
 * Gives the sync filter a true or false verdict for each replicated document, and pushes follow-up
 * requests onto the media store's streams along the way. Another user's records with no non-empty
 * local copy raise shared content, album or comment requests. The backup state, compared with the
 * local copy, then decides the result.
 */
package unnamed

import android.content.Context
import com.couchbase.lite.Document
import com.couchbase.lite.DocumentFlag
import java.util.EnumSet

class BackupReplicationFilter(context: Context,
                              private val mediaDb: MediaMetaStore,
                              private val ownerId: String) : SyncFilter {
    /**
     * Read once at construction; comments created before this moment never raise a new comment
     * event.
     */
    private val installTime = Entitlements.getInstallTime(context)

    override fun filtered(document: Document,
                          flags: EnumSet<DocumentFlag>): Boolean {
        // Removed access queues the id for deletion and returns true before any other rule is
        // checked.
        if (flags.contains(DocumentFlag.ACCESS_REMOVED)) {
            ErrorLogger.log("Access removed for ${document.id}")
            mediaDb.deleteRequests.accept(document.id)
            return true
        }

        val modelType = document.getString("modelType")
        val documentOwnerId = document.getString("ownerId")
        if (modelType == FileStorageLocation.type && documentOwnerId != ownerId) {
            // An existing but empty local document counts as absent.
            val localDocument = mediaDb.database.getDefaultCollection().getDocument(document.id)?.takeIf { it.count() > 0 }
            if (localDocument == null) {
                val albumId = document.getString("albumId")
                if (albumId != null) {
                    mediaDb.sharedContentRequests.accept(albumId)
                }
            }
        } else if (modelType == AlbumRoute.type && documentOwnerId != ownerId) {
            val localDocument = mediaDb.database.getDefaultCollection().getDocument(document.id)?.takeIf { it.count() > 0 }
            if (localDocument == null) {
                mediaDb.sharedAlbumRequests.accept(document.id)
            }
        } else if (modelType == ChatTab.type && documentOwnerId != ownerId) {
            val localDocument = mediaDb.database.getDefaultCollection().getDocument(document.id)?.takeIf { it.count() > 0 }
            if (localDocument == null) {
                val commentId = document.id
                val albumId = document.getString("albumId")
                val targetId = document.getString("targetId")
                val createdAt = DocumentStore.secondsToMillis(document.getDouble("createdAt"))
                // createdAt seconds become milliseconds: an install at 5000 ms and a createdAt of
                // 4.0 s gives 4000 ms, so no event is sent.
                if (createdAt >= installTime && albumId != null && targetId != null) {
                    mediaDb.observeCommentChanges().accept(NewCommentEvent(commentId, albumId, targetId))
                }
            }
        }

        // The ownership branches never return, so every document whose access was not removed
        // reaches these backup state checks.
        val documentBackupState = document.getString("backupState")
        // Incoming LOCAL_ONLY: no local copy gives false, a local copy that is also LOCAL_ONLY
        // gives true, and any other local state queues a purge and gives false.
        if (documentBackupState == MediaMappers.backupStateName(BackupState2.LOCAL_ONLY)) {
            val localDocument = mediaDb.database.getDefaultCollection().getDocument(document.id)?.takeIf { it.count() > 0 }
                ?: return false
            val localBackupState = localDocument.getString("backupState")
            if (localBackupState == MediaMappers.backupStateName(BackupState2.LOCAL_ONLY)) {
                return true
            }

            mediaDb.purgeRequests.accept(document.id)
            return false
        }

        // CAN_BE_BACKED_UP gives true only for a legacy-migrated document with a local copy.
        if (documentBackupState == MediaMappers.backupStateName(BackupState2.CAN_BE_BACKED_UP)) {
            val isLegacyMigrated = document.getBoolean("isLegacyMigrated")
            if (isLegacyMigrated) {
                val localDocument = mediaDb.database.getDefaultCollection().getDocument(document.id)?.takeIf { it.count() > 0 }
                if (localDocument != null) {
                    return true
                }
            }

            return false
        }

        return true
    }
}
