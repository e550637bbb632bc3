package com.galtetor.core.security.key.storage

import androidx.annotation.WorkerThread
import unnamed.ErrorLogger
import unnamed.KeyFile

/**
 * Interface for reading and writing the key for a given storage option.
 * Has an optional implementation of persistKey if it is desired to write the key to
 * persistent storage.
 */
interface KeyStorage {
    /**
     * Readers compare this against the version stored in a key file.
     */
    fun version(): Long

    @WorkerThread
    fun readKey(): KeyFile

    @WorkerThread
    fun persistKey(keyFile: KeyFile) {
        ErrorLogger.log("${getStorageName()} does not implement persisting the key")
    }

    fun getStorageName(): String

    class NoKeyException : Exception("No key files were available to the key reader")
}
