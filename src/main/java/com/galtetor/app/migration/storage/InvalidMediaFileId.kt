/*
 * Signals a media file id unusable for migration; each of the three ids may be null and is shown
 * in the message.
 */
package com.galtetor.app.migration.storage

import unnamed.StorageErrorCode

class InvalidMediaFileId(
    val fileId: String?,
    val vaultId: String?,
    val ownerId: String?
) : ScopedStorageMigrationException(
    StorageErrorCode.INVALID_MEDIA_FILE_ID,
    "Invalid media file ID for migration, id = $fileId, vault = $vaultId, owner = $ownerId"
)
