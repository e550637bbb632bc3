/*
 * Reports a copy hash mismatch of an original file, handing every hash and length to the parent
 * with the COPY_HASH_MISMATCH code.
 */
package com.galtetor.app.migration.storage

import unnamed.StorageErrorCode

class CopyHashMismatchException(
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
    StorageErrorCode.COPY_HASH_MISMATCH
)
