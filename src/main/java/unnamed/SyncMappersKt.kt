/*
 * Converts sync models to and from string-based FileSyncDocument and MediaSyncDocument records.
 * Enums are written as lowercase names and read back through when expressions, and media lists are
 * mapped element by element in both directions. The round trip does not preserve every value,
 * since two actions share one name.
 */
package unnamed

import com.galtetor.core.rewrite.sync.model.FileSyncDocument
import com.galtetor.core.rewrite.sync.model.MediaSyncDocument

fun SyncState.syncStatusName(): String {
    return when (this) {
        SyncState.PENDING -> "pending"
        SyncState.IN_PROGRESS -> "in_progress"
        SyncState.VERIFYING -> "verifying"
        SyncState.CANT_SYNC -> "cant_sync"
        SyncState.SYNC_ERROR -> "sync_error"
        SyncState.SYNCED -> "synced"
    }
}

fun SyncAction.syncActionName(): String {
    return when (this) {
        SyncAction.UPLOAD -> "upload"
        SyncAction.DOWNLOAD -> "download"
        // REUPLOAD and NONE both write "none", so a REUPLOAD read back from a document becomes
        // NONE.
        SyncAction.REUPLOAD -> "none"
        SyncAction.NONE -> "none"
        SyncAction.VERIFY -> "verify"
        SyncAction.DOWNLOAD_THUMBNAILS -> "download_thumbnails"
    }
}

fun FileSyncModel.toFileSyncDocument(): FileSyncDocument {
    return FileSyncDocument(
        id = id,
        syncType = action.syncActionName(),
        vaultType = vaultType.vaultTypeName(),
        state = state.syncStatusName(),
        mediaList = mediaList.map { it.toMediaSyncDocument() },
    )
}

/**
 * Only the media id and transfer id carry across; the model's mediaId becomes the document's id.
 */
fun InternalMediaSync.toMediaSyncDocument(): MediaSyncDocument {
    return MediaSyncDocument(
        id = mediaId,
        transferId = transferId,

        )
}


/**
 * Unknown strings fall back to NONE, CANT_SYNC and REAL; "cant_sync" also lands on its default.
 */
fun FileSyncDocument.toFileSyncModel(): FileSyncModel {
    return FileSyncModel(
        id = id,

        action = when (syncType) {
            "upload" -> SyncAction.UPLOAD
            "download" -> SyncAction.DOWNLOAD
            "download_thumbnails" -> SyncAction.DOWNLOAD_THUMBNAILS
            "verify" -> SyncAction.VERIFY
            else -> SyncAction.NONE
        },
        state = when (state) {
            "pending" -> SyncState.PENDING
            "in_progress" -> SyncState.IN_PROGRESS
            "verifying" -> SyncState.VERIFYING
            "sync_error" -> SyncState.SYNC_ERROR
            "synced" -> SyncState.SYNCED
            else -> SyncState.CANT_SYNC
        },
        vaultType = when (vaultType) {
            "decoy" -> DecoyMode.DECOY
            else -> DecoyMode.REAL
        },
        mediaList = mediaList.map { it.toMediaSyncModel() },
    )
}


/**
 * Inverse of toMediaSyncDocument: the document's id becomes mediaId and transferId is copied
 * unchanged.
 */
fun MediaSyncDocument.toMediaSyncModel(): InternalMediaSync {
    return InternalMediaSync(

        mediaId = id,
        transferId = transferId

    )
}
