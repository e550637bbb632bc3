/*
 * Signals too little space for migration; the message shows both byte counts formatted by
 * FileUtils.formatBytes rather than as raw numbers.
 */
package com.galtetor.app.migration.storage

import com.galtetor.core.utilities.FileUtils
import unnamed.StorageErrorCode

class NotEnoughStorageException(
    requiredBytes: Long,
    availableBytes: Long
) : ScopedStorageMigrationException(
    StorageErrorCode.NOT_ENOUGH_STORAGE,
    "Required bytes = ${FileUtils.formatBytes(requiredBytes)}, Available bytes = ${FileUtils.formatBytes(availableBytes)}"
)
