package com.galtetor.app.migration.storage

import unnamed.FileKind
import unnamed.StorageErrorCode

/**
 * Hash mismatch for a mipmap copy of the given media resolution between:
 * - the source file
 * - the migrated file
 */
class MipmapCopyHashMismatchException(
    val fileId: String,
    val mediaResolution: FileKind,
    val sourceHash: String,
    val migratedHash: String,
    val sourceLength: Long,
    val migratedLength: Long
) : HashMismatchException(
    StorageErrorCode.MIPMAP_HASH_MISMATCH,
    "$fileId $mediaResolution " +
        "hash mismatch on copy: hashes source: $sourceHash, migrated: $migratedHash; " +
        "length source: $sourceLength, migrated: $migratedLength"
)
