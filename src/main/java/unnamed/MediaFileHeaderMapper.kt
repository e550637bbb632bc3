package unnamed

import com.galtetor.core.rewrite.media.db.MediaFileHeaderDocument

fun MediaFileHeaderDocument.toMediaItem(): MediaFileHeader {
    return MediaFileHeader(
        id = id,
        backupState = when (backupState) {
            "backedUp" -> BackupState.BACKED_UP
            "canBeBackedUp" -> BackupState.CAN_BE_BACKED_UP
            "backupError" -> BackupState.BACKUP_ERROR
            else -> BackupState.LOCAL_ONLY
        },
        importedAt = DocumentStore.secondsToMillis(importedAt),
        isInTrash = isInTrash,
        vaultType = if (vaultType == "decoy") {
            DecoyMode.DECOY
        } else {
            DecoyMode.REAL
        }
    )
}
