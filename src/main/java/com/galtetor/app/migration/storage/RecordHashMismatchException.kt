package com.galtetor.app.migration.storage

import unnamed.StorageErrorCode

/**
 * Hash mismatch for the original file between:
 * - the source file
 * - the migrated file on disk after copying
 * - the expected hash of the file based on the record
 */
class RecordHashMismatchException(
    fileId: String,
    blobId: String,
    sourceHash: String,
    migratedHash: String,
    recordHash: String,
    sourceLength: Long,
    migratedLength: Long,
    recordLength: Long
) : OriginalHashMismatchException(
    fileId,
    blobId,
    sourceHash,
    migratedHash,
    recordHash,
    sourceLength,
    migratedLength,
    recordLength,
    StorageErrorCode.RECORD_HASH_MISMATCH
)
