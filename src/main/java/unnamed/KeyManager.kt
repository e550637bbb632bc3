/*
 * Keeps one account key in memory. It is loaded from the first storage in order that returns one,
 * or made from 32 secure random bytes when generation is allowed, and then written to every
 * storage. Initialization needs a signed-in account and does nothing once a key is held.
 * getKeyBytes fails before initialization and returns copies. Reading retries plain IOExceptions
 * for each storage, and wraps unexpected errors in IllegalStateException.
 */
package unnamed

import androidx.annotation.WorkerThread
import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.jvm.crypto.AuthenticationRequiredException
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galtetor.app.App
import com.galtetor.core.security.key.storage.KeyStorage
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.charset.Charset
import java.security.SecureRandom

/**
 * The [KeyManager] handles generation and storage of encryption keys.
 *
 * @param keyStorages - A list of [KeyStorage] implementations where a [KeyFile] can be read from
 * and persisted to.
 */
class KeyManager(
        private val keyStorages: List<KeyStorage>,
        private val secureRandomLazy: Lazy<SecureRandom>,
        private val accountManifest: AccountManager) {

    /**
     * Null until initialize succeeds. No shown code clears it.
     */
    private var keyFile: KeyFile? = null

    companion object {
        private val asciiCharset = Charsets.US_ASCII

        /**
         * The shared Gson is built on first access.
         */
        private val gsonLazy: Lazy<Gson> = lazy { createGson() }

        val ASCII: Charset = asciiCharset
        val UTF_8: Charset = Charsets.UTF_8

        val gson: Gson
            get() = gsonLazy.value

        fun getCharset(): Charset {
            return asciiCharset
        }

        /**
         * Writes null fields and includes only fields marked with Expose.
         */
        private fun createGson(): Gson {
            return GsonBuilder()
                    .serializeNulls()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
        }

        /**
         * Indexes are 0 for internal, 1 for external and 2 for the app root. Null directories are
         * dropped, and the root is dropped under scoped storage. For example, a null external
         * directory without scoped storage gives entries 0 and 2.
         */
        fun buildKeyLocations(internalAppDirectory: File, externalAppDirectory: File?, appRootDirectory: File?): List<KeyStorageFile> = listOfNotNull(
                KeyStorageFile(File(internalAppDirectory, ".key"), 0),
                externalAppDirectory?.let { KeyStorageFile(File(it, ".key"), 1) },
                appRootDirectory?.let { KeyStorageFile(File(it, ".key"), 2) }?.takeIf { !App.useScopedStorage }
        )
    }

    private fun generateKey(): KeyFile {
        val rawKey = ByteArray(32)
        secureRandomLazy.value.nextBytes(rawKey)
        return KeyFile.factory.create(KeyType.ACCOUNT, rawKey)
    }

    @Synchronized
    fun getKeyBytes(): ByteArray {
        // Returns a clone, so callers cannot change the held key.
        return checkNotNull(keyFile) {
            "Key has not been initialized."
        }.key.clone()
    }

    fun initialize(shouldGenerateKeyIfMissing: Boolean) {
        // The account check comes before any storage is touched.
        if (!accountManifest.unsyncedRecord.isSignedIn()) {
            throw IllegalArgumentException("Key manager initialization without account")
        }

        if (keyFile == null) {
            // readKey may throw, which leaves keyFile null and skips persisting.
            readKey()?.let {
                keyFile = it
            }

            if (keyFile == null) {
                if (shouldGenerateKeyIfMissing) {
                    keyFile = generateKey()
                } else {
                    throw IllegalStateException("No keys with a non-initial account")
                }
            }

            // Writing to every storage, including the one the key came from, copies the key to
            // storages that lacked it.
            keyStorages.forEach {
                it.persistKey(keyFile!!)
            }
        }
    }

    @WorkerThread
    @Synchronized
    fun initializeOrGenerate() {
        initialize(true)
    }

    @WorkerThread
    @Synchronized
    fun initializeFromStorage() {
        initialize(false)
    }

    @Synchronized
    fun hasAuthenticationFailure(): Boolean {
        // True only when reading fails with AuthenticationRequiredException. The held key is not
        // changed.
        return try {
            readKey()
            false
        } catch (t: Throwable) {
            t is AuthenticationRequiredException
        }
    }

    private fun readKey(): KeyFile? {
        // Storages are tried in order. NoKeyException moves on to the next one, and any other
        // failure ends the search.
        for (keyStorage in keyStorages) {
            try {
                // Reading is attempted up to 10 times while it fails with an IOException
                val retryableExceptions: Set<Class<out Throwable>> = setOf(IOException::class.java)
                var lastError: Throwable = IllegalStateException("Retry function did not complete with result")
                for (attempt in 0 until 10) {
                    val result = try {
                        Logger.info("Attempting to read a key from ${keyStorage.getStorageName()}")
                        val key = keyStorage.readKey()
                        Logger.info("Read a key from ${keyStorage.getStorageName()}")
                        key
                    } catch (t: Throwable) {
                        lastError = t
                        // The exact class is compared, so only plain IOException is retried.
                        // FileNotFoundException and ApiException are rethrown at once.
                        if (t.javaClass !in retryableExceptions || t is ApiException && !t.isServerError) {
                            throw t
                        }
                        continue
                    }
                    Logger.info("${keyStorage.getStorageName()} returned a key. Key manager initialized.")
                    return result
                }
                // After ten IOExceptions the last one is thrown, and the outer catch wraps it in
                // IllegalStateException.
                throw lastError
            } catch (e: KeyStorage.NoKeyException) {
                Logger.info("No key for ${keyStorage.getStorageName()} with version = ${keyStorage.version()}")
            } catch (t: Throwable) {
                // Authentication, API and missing-file errors are rethrown unchanged. Everything
                // else is wrapped.
                when (t) {
                    is AuthenticationRequiredException, is ApiException -> {
                        Logger.error(t, "${keyStorage.getStorageName()} unable to read key.")
                        throw t
                    }
                    is FileNotFoundException -> {
                        Logger.error(t, "${keyStorage.getStorageName()} cannot find a key file")
                        throw t
                    }
                    else -> {
                        Logger.error(t, "${keyStorage.getStorageName()} encountered an unexpected error.")
                        throw IllegalStateException("Unexpected exception while trying to read keys!", t)
                    }
                }
            }
        }

        // Null means every storage reported no key.
        return null
    }
}
