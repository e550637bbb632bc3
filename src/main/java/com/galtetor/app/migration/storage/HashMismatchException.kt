/*
 * Sealed parent of hash mismatch errors, carrying a reason code and a message.
 */
package com.galtetor.app.migration.storage

import unnamed.StorageErrorCode

sealed class HashMismatchException(
    reason: StorageErrorCode,
    message: String
) : ScopedStorageMigrationException(reason, message)
