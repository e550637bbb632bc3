/*
 * Sealed parent of the original-file hash mismatches; it builds one message from the ids and the
 * source, migrated and record values, and passes on the subclass's code.
 */
package com.galtetor.app.migration.storage

import unnamed.StorageErrorCode

sealed class OriginalHashMismatchException(
    fileId: String,
    blobId: String,
    sourceHash: String,
    migratedHash: String,
    recordHash: String,
    sourceLength: Long,
    migratedLength: Long,
    recordLength: Long,
    reason: StorageErrorCode
) : HashMismatchException(
    reason,
    "$fileId - $blobId " +
        "hash mismatch: hashes source: $sourceHash, migrated: $migratedHash, record: $recordHash; " +
        "length source: $sourceLength, migrated: $migratedLength, record: $recordLength"
)
