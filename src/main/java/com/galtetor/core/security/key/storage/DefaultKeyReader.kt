/*
 * Reads and writes a Gson-serialized KeyFile across several KeyStorageFile locations. readKey
 * takes the first existing file in ascending priority order and checks its version against the
 * factory's current one. It then reconciles the stored key type with the account's verified state,
 * deciphers the key and compares its Base64 form with the stored field before building a KeyFile.
 * persistKey writes the same bytes to every location, skips files that already hold a matching
 * key, checks each write by reading it back and retries only when no location ends up holding the
 * key.
 */
package com.galtetor.core.security.key.storage

import androidx.annotation.WorkerThread
import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.jvm.crypto.AuthenticationRequiredException
import com.google.gson.Gson
import com.galtetor.core.utilities.FileUtils
import java.io.File
import java.io.IOException
import unnamed.AccountManager
import unnamed.AccountPolicy
import unnamed.Analytics
import unnamed.AnalyticsEvents
import unnamed.Base64
import unnamed.ErrorLogger
import unnamed.Hex
import unnamed.KeyFile
import unnamed.KeyManager
import unnamed.KeyStorageFile
import unnamed.KeyType

class DefaultKeyReader(
    private val keyFiles: List<KeyStorageFile>,
    private val gson: Gson,
    private val accountManifest: AccountManager,
    private val analytics: Analytics) : KeyStorage {

    init {
        ErrorLogger.log("Constructing DefaultKeyReader...")
        ErrorLogger.log("Initialized DefaultKeyReader key file locations with size: %d", keyFiles.size)
    }

    @WorkerThread
    override fun readKey(): KeyFile {
        ErrorLogger.log("DefaultKeyReader starting to readKey")

        ErrorLogger.log("DefaultKeyReader looking for existing key file")
        // Locations are sorted by ascending priority before FileUtils.firstExisting picks one. A
        // null result is reported as NoKeyException, not as an I/O error.
        val existingFile = keyFiles.sortedBy { it.priority }
            .map { it.file }
            .let { FileUtils.firstExisting(it) }
        if (existingFile == null) {
            ErrorLogger.log("DefaultKeyReader did not find any existing key files")

            analytics.dispatchEvent(AnalyticsEvents.sysKeyReaderNoKey, buildEventParams("No key file found"))
            throw KeyStorage.NoKeyException()
        }

        ErrorLogger.log("DefaultKeyReader de-serializing key file in ${existingFile.absolutePath}")
        val parsed = readKeyFile(existingFile)

        ErrorLogger.log("DefaultKeyReader checking for key file version")
        // A file written under another KeyFile version is treated as if no key existed, so callers
        // get the same exception as for a missing file.
        if (parsed.version != version()) {
            ErrorLogger.log("DefaultKeyReader No key exception, incompatible version")
            analytics.dispatchEvent(AnalyticsEvents.sysKeyReaderNoKey, buildEventParams("Incompatible version ${parsed.version}"))
            throw KeyStorage.NoKeyException()
        }

        ErrorLogger.log("DefaultKeyReader checking for key type")

        var keyInfo = parsed.keyType()
        // The stored type must agree with the account state. An account key without a verified
        // account requires authentication, while an anonymous key with a verified account is
        // switched to the account type.
        if (keyInfo == KeyType.ACCOUNT && !accountManifest.isVerified) {
            ErrorLogger.log("DefaultKeyReader Account key type, but not logged in")

            analytics.dispatchEvent(AnalyticsEvents.sysKeyReaderAuthRequired, buildEventParams("Account key type, not logged in"))
            throw AuthenticationRequiredException()
        } else if (keyInfo == KeyType.ANONYMOUS && accountManifest.isVerified) {
            ErrorLogger.log("DefaultKeyReader Anonymous key type, logged in")

            analytics.dispatchEvent(AnalyticsEvents.sysKeyReaderTypeTransition, buildEventParams("Anonymous key type, logged in"))

            // From here on, the account type both deciphers the key and goes into the returned
            // KeyFile.
            keyInfo = KeyType.ACCOUNT
        } else {
            ErrorLogger.log("DefaultKeyReader unknown key type, isLoggedIn = ${accountManifest.isVerified}")

        }

        ErrorLogger.log("DefaultKeyReader decrypting and validating key")
        val encryptedKey = Hex.decode(parsed.encryptedKey)!!
        val decrypted = keyInfo.decipher(encryptedKey)

        val candidateHash = Base64.encodeToString(decrypted)
        // The Base64 text of the deciphered bytes must equal the stored unencryptedKeyHash,
        // ignoring case. A mismatch is reported as needing authentication.
        if (!parsed.unencryptedKeyHash.equals(candidateHash, ignoreCase = true)) {
            throw AuthenticationRequiredException()
        }

        ErrorLogger.log("DefaultKeyReader key initialized passing to key manager")
        return KeyFile.factory.create(keyInfo, decrypted)
    }

    @WorkerThread
    @Throws
    private fun readKeyFile(file: File): KeyFile {
        try {
            val bytes = FileUtils.readFileBytes(file)
            val contents = String(bytes!!, KeyManager.UTF_8)
            return gson.fromJson(contents, KeyFile::class.java)!!
        } catch (e: Throwable) {
            ErrorLogger.logError(e, "DefaultKeyReader Error de-serializing key file with GSON")

            throw e
        }
    }

    private fun buildEventParams(reason: String): Map<String, Any?> {
        return hashMapOf(
            "reader" to "DefaultKeyReader",
            "reason" to reason
        )
    }

    private fun serializeKeyFile(keyFile: KeyFile): ByteArray {
        return gson.toJson(keyFile).toByteArray(KeyManager.UTF_8)
    }

    override fun version() = KeyFile.factory.currentVersion()

    @WorkerThread
    override fun persistKey(keyFile: KeyFile) {
        // This check is outside the retry block, so a wrong key length escapes as
        // IllegalArgumentException without the IllegalStateException wrapper.
        require(keyFile.key.size == 32) { "Key is invalid with length, ${keyFile.key.size}" }
        ErrorLogger.log("Persisting key with DefaultKeyReader")

        val serializedInput = serializeKeyFile(keyFile)
        // The bytes are serialized and encoded once, so every location gets identical content and
        // each read-back is compared with the same value.
        val inputFileHash = Base64.encode(serializedInput)

        // Retries writing all key files on IOException, at most 5 attempts
        try {
            // Only errors whose class is exactly IOException are retried, because the check
            // compares javaClass. Subclasses are rethrown at once.
            val retryOn: Set<Class<out Throwable>> = setOf(IOException::class.java)
            var lastError: Throwable = IllegalStateException("Retry function did not complete with result")
            var attempt = 0
            while (true) {
                // attempt runs from 0 through 4, which gives five passes over all files before the
                // last error is thrown.
                if (attempt >= 5) {
                    throw lastError
                }
                try {
                    var fileError: Throwable? = null
                    var filesHeld = 0
                    // Each location is handled on its own. A failure there is caught and only the
                    // first one is kept, so one bad path does not stop the others.
                    keyFiles.forEach {
                        runCatching {
                            val file = it.file
                            ErrorLogger.log("DefaultKeyReader checking file in ${file.absolutePath}")

                            // A file counts as already stored when it parses and matches typeId,
                            // version and unencryptedKeyHash. A file that cannot be parsed is
                            // overwritten.
                            val alreadyStored = if (file.exists() && file.isFile && file.length() > 0) {
                                val diskKey = try {
                                    readKeyFile(file)
                                } catch (e: Exception) {
                                    null
                                }
                                diskKey != null &&
                                        keyFile.typeId == diskKey.typeId &&
                                        keyFile.version == diskKey.version &&
                                        keyFile.unencryptedKeyHash == diskKey.unencryptedKeyHash
                            } else {
                                false
                            }

                            if (alreadyStored) {
                                ErrorLogger.log("${file.absolutePath} already stored, skipping.")
                                filesHeld++
                                return@runCatching
                            }

                            if (!file.exists()) {
                                file.also(FileUtils::ensureParentDir).createNewFile()
                            }

                            ErrorLogger.log("DefaultKeyReader writing key file to ${file.absolutePath}")

                            val writingFine = FileUtils.writeBytesQuietly(file, serializedInput)
                            val readBackFileHash = Base64.encodeFile(file)
                            // A failed write always throws. A null read-back does not throw; only
                            // a non-null encoding that differs does.
                            if (!writingFine ||
                                readBackFileHash != null && !readBackFileHash.contentEquals(inputFileHash)) {
                                throw IOException("Could not write file fully to disk.")
                            }

                            ErrorLogger.log("DefaultKeyReader written key file in ${file.absolutePath}")

                            analytics.track(AnalyticsEvents.sysKeymanagerKeyFileWritten, "file" to file.absolutePath)
                            filesHeld++
                        }.onFailure { e -> if (fileError == null) fileError = e }
                    }
                    // A failure is thrown, and so retried, only when no file holds the key.
                    if (filesHeld == 0) {
                        // With an empty keyFiles list, filesHeld is 0 and fileError is null, so
                        // the method returns without writing anything.
                        fileError?.let { throw it }
                    }
                    // For example, with three locations where the first throws and the second
                    // matches on disk, filesHeld is 1 and the method returns with no retry.
                    return
                } catch (e: Throwable) {
                    lastError = e
                    if (!retryOn.contains(e.javaClass) || e is ApiException && !e.isServerError) {
                        throw e
                    }
                }
                attempt++
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(e, "Could not persist key file!")
            // Every failure from the retry block, including a fifth IOException, reaches callers
            // wrapped in IllegalStateException.
            throw IllegalStateException("DefaultKeyReader could not persist key file! ", e)
        }
    }

    override fun getStorageName() = "DefaultKeyReader"

    companion object
}
