/*
 * Stores the key in SharedPreferences as a 64-character hex string beside a hash of that string,
 * and reads it back only when both are present and agree. Reading and writing lock the same
 * preferences object, so within this process a read never runs in the middle of a write. A
 * missing, wrong-length or mismatched entry is reported as NoKeyException with an analytics
 * reason. Persisting throws only from its first argument checks; write failures are just logged.
 */
package com.galtetor.core.security.key.storage

import android.content.SharedPreferences
import com.getkeepsafe.core.android.api.ApiException
import unnamed.AccountManifest
import unnamed.Analytics2
import unnamed.AnalyticsEvent2
import unnamed.ByteHasher
import unnamed.Hex
import unnamed.KeyFile
import unnamed.KeyManager
import unnamed.KeyType
import unnamed.Logger2

class SharedPreferenceKeyReader(
    private val keyPreferences: SharedPreferences,
    private val accountManifest: AccountManifest,
    private val analytics: Analytics2
) : KeyStorage {
    override fun getStorageName(): String {
        return "SharedPreferenceKeyReader"
    }

    override fun version(): Long {
        return 0
    }

    override fun readKey(): KeyFile {
        // The type comes from the account's verification state at read time, not from anything
        // stored.
        val keyType = if (accountManifest.isVerified) {
            KeyType.ACCOUNT
        } else {
            KeyType.ANONYMOUS
        }

        synchronized(keyPreferences) {
            val key = keyPreferences.getString(KEY_KEY_NAME, null)
            val keyHash = keyPreferences.getString(KEY_HASH_NAME, null)
            // A null key is logged with length 0. A 32-byte key always encodes to 64 characters,
            // so any other length means a partial or foreign value.
            if (key.isNullOrEmpty() || key.length != 64) {
                val msg = "Key null or empty = ${key.isNullOrEmpty()}, length = ${key?.length ?: 0}"
                Logger2.info("%s No key exception, %s", getStorageName(), msg)
                analytics.trackWithProperties(
                    AnalyticsEvent2.sysKeyReaderNoKey,
                    withReason("Key is incomplete")
                )
                throw KeyStorage.NoKeyException()
            }

            // The hash covers the hex text's ASCII bytes, the same input persistKey hashes, and
            // the comparison ignores case so a stored hash in other letter case still matches.
            val calcKeyHash = ByteHasher.hash(key.toByteArray(KeyManager.ASCII))
            if (calcKeyHash.isNullOrEmpty() || !calcKeyHash.equals(keyHash, ignoreCase = true)) {
                Logger2.warn("%s No key exception, key hash does not match", getStorageName())
                analytics.trackWithProperties(
                    AnalyticsEvent2.sysKeyReaderNoKey,
                    withReason("Key hash does not match")
                )
                throw KeyStorage.NoKeyException()
            }

            val keyBytes = Hex.decode(key)!!
            return KeyFile.factory.create(keyType, keyBytes)
        }
    }

    override fun persistKey(keyFile: KeyFile) {
        val keyCopy = keyFile.key.copyOf(keyFile.key.size)
        if (!keyCopy.contentEquals(keyFile.key)) {
            throw IllegalArgumentException("Key copy does not match")
        }

        // Only 32 bytes are accepted, which hex-encode to the 64 characters readKey requires.
        if (keyCopy.size != 32) {
            throw IllegalArgumentException("Key is invalid with length, ${keyCopy.size}")
        }

        Logger2.info("Persisting key with ${getStorageName()}")

        synchronized(keyPreferences) {
            val existingKey = keyPreferences.getString(KEY_KEY_NAME, null)
            val existingKeyHash = keyPreferences.getString(KEY_HASH_NAME, null)
            val keyCopyHex = Hex.encode(keyCopy)!!
            val keyCopyHash = ByteHasher.hash(
                keyCopyHex.toByteArray(KeyManager.ASCII)
            )

            // When the same hex and hash are already stored, the write is skipped, so repeated
            // calls with one key cost no disk write.
            if (keyCopyHex == existingKey && keyCopyHash.equals(
                    existingKeyHash,
                    ignoreCase = true
                )
            ) {
                Logger2.info("${getStorageName()} has valid key stored.")
                return
            }

            try {
                // Up to 5 attempts; only failures whose class is exactly Throwable are retried
                val retryable: Set<Class<out Throwable>> = setOf(Throwable::class.java)
                var error: Throwable = IllegalStateException("Retry function did not complete with result")
                for (attempt in 0 until 5) {
                    val isSuccess = try {
                        Logger2.info("${getStorageName()} attempting to store key in shared preferences")
                        // Key and hash go through one editor and one commit, so this write never
                        // stores one without the other.
                        keyPreferences.edit()
                            .putString(KEY_KEY_NAME, keyCopyHex)
                            .putString(KEY_HASH_NAME, keyCopyHash)
                            .commit()
                    } catch (ex: Throwable) {
                        error = ex
                        if (!retryable.contains(ex.javaClass) || ex is ApiException && !ex.isServerError) {
                            throw ex
                        }
                        continue
                    }
                    // The exception thrown for a false commit is caught and logged below, so the
                    // caller is not told the key went unsaved.
                    if (!isSuccess) {
                        throw IllegalArgumentException("${getStorageName()} unable to persist key")
                    }
                    return
                }
                throw error
            } catch (ex: Throwable) {
                // Every failure ends here and is only logged; persistKey returns normally.
                Logger2.error(ex)
            }
        }
    }

    /**
     * Unlike LegacyKeyReader's version, the reason here must be non-null.
     */
    private fun withReason(reason: String): Map<String, String> {
        val properties = HashMap<String, String>()
        properties["reader"] = "SharedPreferenceKeyReader"
        properties["reason"] = reason
        return properties
    }

    companion object {
        private const val KEY_KEY_NAME = "aec5a0aa33e25e4c9108939f6d6292c4507b045eAe"
        private const val KEY_HASH_NAME = "a93af2123b5fc651bf52bf814a077ea464baa15a49"
    }
}
