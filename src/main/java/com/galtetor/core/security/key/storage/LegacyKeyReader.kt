/*
 * Finds a key left in an older on-disk layout and turns it into a KeyFile, preferring a local key
 * file over an anonymous one. An anonymous file is decrypted on the device with the key from
 * Crypto. A local file's bytes are sent to the account API, which returns the key record. Both
 * paths parse a JSON LegacyKeyFile whose 64 hex characters decode to the key bytes, retry up to
 * five times, report failures to analytics tagged with this reader's name, and wrap most errors in
 * IllegalStateException.
 */
package com.galtetor.core.security.key.storage

import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.jvm.crypto.AuthenticationRequiredException
import com.galtetor.app.App
import com.galtetor.core.io.Crypto
import com.galtetor.core.utilities.FileUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import unnamed.AccountApiClient
import unnamed.AccountManifest
import unnamed.Analytics2
import unnamed.AnalyticsEvent2
import unnamed.AppDirectories
import unnamed.AuthProvider
import unnamed.DecryptingInputStream
import unnamed.Hex
import unnamed.KeyFile
import unnamed.KeyManager
import unnamed.KeyType
import unnamed.LegacyKeyFile
import unnamed.Logger2

/**
 * This is the legacy key reader, it will read a key from disk or from the backend.
 */
class LegacyKeyReader(
    private val keyRepository: AppDirectories,
    private val accountManifest: AccountManifest,
    private val analytics: Analytics2
) : KeyStorage {
    override fun getStorageName() = "LegacyKeyReader"

    /**
     * A local key file is checked first, so when both kinds exist the anonymous one is ignored.
     * With neither, a no-key event is tracked and NoKeyException tells the caller this storage
     * holds nothing.
     */
    override fun readKey(): KeyFile {
        val localKey = FileUtils.firstExisting(keyRepository.localDirectories)
        val anonymousKey = FileUtils.firstExisting(keyRepository.anonDirectories)

        return if (localKey != null) {
            Logger2.info("LegacyKeyReader Found local key, attempting to read...")
            analytics.trackWithProperties(AnalyticsEvent2.sysKeyReaderFoundLegacyKey, withType("local"))
            readLocalKey(localKey)
        } else if (anonymousKey != null) {
            Logger2.info("LegacyKeyReader Found anonymous key, attempting to read...")
            analytics.trackWithProperties(AnalyticsEvent2.sysKeyReaderFoundLegacyKey, withType("anon"))
            readAnonKey(anonymousKey)
        } else {
            analytics.trackWithProperties(AnalyticsEvent2.sysKeyReaderNoKey,withReason("No key files"))
            Logger2.info("LegacyKeyReader No key exception, no key files available")
            throw KeyStorage.NoKeyException()
        }
    }

    /**
     * Every analytics property map starts from this one so events can be told apart by reader; it
     * is mutable so withType and withReason can each add their one entry.
     */
    fun baseMap(): MutableMap<String, String?> {
        val result = HashMap<String, String?>()
        result["reader"] = "LegacyKeyReader"
        return result
    }

    fun withType(type: String?): Map<String, String?> {
        val result = baseMap()
        result["type"] = type
        return result
    }

    private fun withReason(reason: String?): Map<String, String?> {
        val result = baseMap()
        result["reason"] = reason
        return result
    }

    override fun version() = 1L

    /**
     * The file is decrypted with a 32-byte key filled by Crypto.getKey, not with anything stored
     * beside it.
     */
    fun readAnonKey(anonKey: File): KeyFile {
        val key = ByteArray(32)
        Crypto.getKey(key)

        try {
            // Up to 5 attempts; only failures whose class is exactly IOException are retried
            val retryable: Set<Class<out Throwable>> = setOf(IOException::class.java)
            // The loop always runs, so by the time this is thrown it has been replaced by the last
            // failure.
            var error: Throwable = IllegalStateException("Retry function did not complete with result")
            for (attempt in 0 until 5) {
                try {
                    // use closes the decrypting stream even when the return below leaves the loop
                    // early.
                    DecryptingInputStream(FileInputStream(anonKey), key, 0).use { input ->
                        val bytes = input.readBytes()
                        val json = String(bytes, KeyManager.ASCII)
                        val legacyKeyFile = AuthProvider.gson().fromJson(json, LegacyKeyFile::class.java)
                        val keyString = legacyKeyFile.hexEncodedKey
                                ?: throw IllegalStateException("Unable to deserialize legacy key file from disk.")

                        // A 32-byte key is 64 hex characters; any other length counts as corrupt.
                        // IllegalArgumentException is not retryable and leaves the loop at once,
                        // so this failure is tracked twice: here with a fixed reason and again
                        // below with its message.
                        if (keyString.length != 64) {
                            analytics.trackWithProperties(
                                AnalyticsEvent2.sysKeyReaderNoKey,
                                withReason("key is not 64 in length")
                            )
                            throw IllegalArgumentException("Corrupt anon key, length not 64, is${keyString.length}")
                        }

                        // The anonymous file still yields an ACCOUNT key when the account is
                        // verified.
                        val type = if (accountManifest.isVerified) KeyType.ACCOUNT else KeyType.ANONYMOUS
                        val keyBytes = Hex.decode(keyString)!!
                        Logger2.info("LegacyKeyReader Successfully read anon key! $type")

                        return KeyFile.factory.create(type, keyBytes)
                    }
                } catch (ex: Throwable) {
                    error = ex
                    // The class must equal IOException exactly, so subclasses and all other errors
                    // escape on the first attempt; an ApiException that is not a server error is
                    // never retried either.
                    if (!retryable.contains(ex.javaClass) || ex is ApiException && !ex.isServerError) {
                        throw ex
                    }
                }
            }
            throw error
        } catch (ex: Throwable) {
            analytics.trackWithProperties(
                AnalyticsEvent2.sysKeyReaderNoKey,
                withReason(ex.message)
            )
            // Callers see IllegalStateException with the real failure attached as its cause.
            throw IllegalStateException("Could not read anon key!", ex)
        }
    }

    /**
     * Fails fast when the account is not verified, before the file is read or the network is used.
     */
    fun readLocalKey(localKey: File): KeyFile {
        if (!accountManifest.isVerified) {
            analytics.trackWithProperties(
                AnalyticsEvent2.sysKeyReaderAuthRequired,
                withReason("Local key type, not logged in")
            )
            throw AuthenticationRequiredException()
        }

        // The raw bytes are read once, outside the retry loop, and sent unchanged to fetchBlob on
        // every attempt.
        val keyFileContents: ByteArray =
            FileInputStream(localKey).use { input -> input.readBytes() }

        try {
            // Up to 5 attempts; only failures whose class is exactly IOException are retried
            val retryable: Set<Class<out Throwable>> = setOf(IOException::class.java)
            var error: Throwable = IllegalStateException("Retry function did not complete with result")
            for (attempt in 0 until 5) {
                try {
                    val authProvider = App.accountStore.accountManifests().single()
                    val keyService = AccountApiClient(authProvider, App.httpClient)
                    val keyData: ByteArray = try {
                        keyService.fetchBlob(keyFileContents).blockingFirst()
                    } catch (ex: ApiException) {
                        // A 400 becomes AuthenticationRequiredException, which is not retried and
                        // passes through the outer handler unwrapped and untracked.
                        if (ex.statusCode == 400) {
                            throw AuthenticationRequiredException()
                        } else {
                            throw ex
                        }
                    }

                    val legacyKeyFile = AuthProvider.gson().fromJson(
                        String(keyData, KeyManager.ASCII),
                        LegacyKeyFile::class.java
                    )

                    val keyString = legacyKeyFile.hexEncodedKey
                        ?: throw IllegalStateException("Unable to deserialize legacy key file from network.")
                    if (keyString.length != 64) {
                        analytics.trackWithProperties(
                            AnalyticsEvent2.sysKeyReaderNoKey,
                            withReason("Key is not 64 in length")
                        )
                        throw IllegalArgumentException("Corrupt local key, length not 64, is ${keyString.length}")
                    }
                    val keyBytes = Hex.decode(keyString)!!
                    Logger2.info("LegacyKeyReader Successfully read local key!")
                    // Keys fetched over the network are always typed ACCOUNT, unlike the anonymous
                    // path.
                    return KeyFile.factory.create(KeyType.ACCOUNT, keyBytes)
                } catch (ex: Throwable) {
                    error = ex
                    if (!retryable.contains(ex.javaClass) || ex is ApiException && !ex.isServerError) {
                        throw ex
                    }
                }
            }
            throw error
        } catch (authException: AuthenticationRequiredException) {
            throw authException
        } catch (ex: Throwable) {
            analytics.trackWithProperties(
                AnalyticsEvent2.sysKeyReaderNoKey,
                withReason(ex.message)
            )
            throw IllegalStateException("Could not read local key!", ex)
        }
    }
}
