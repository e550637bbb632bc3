/*
 * Root migration error. Because message is overridden, reading it returns the text without the
 * reason prefix passed to the parent.
 */
package com.galtetor.app.migration.storage

import unnamed.StorageErrorCode

sealed class ScopedStorageMigrationException(
    val reason: StorageErrorCode,
    override val message: String
) : IllegalStateException("$reason, $message")
