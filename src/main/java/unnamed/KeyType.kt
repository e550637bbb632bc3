/*
 * Enumerates two ways to wrap and unwrap a 32-byte key, each constant carrying an integer id that
 * fromId maps back. ANONYMOUS passes the key through DecryptingInputStream and
 * EncryptingOutputStream, using a 32-byte buffer passed to Crypto.getKey. ACCOUNT needs an account
 * with a verified email and its public key: it encrypts with RsaCipher and unwraps through
 * AccountApiClient.fetchBlob. Both decipher paths and anonymous encipher retry their core step up
 * to five times and wrap failures in IllegalStateException. Outcomes are reported as analytics
 * events whose payloads come from type and reason. All four operations block and are marked for
 * worker threads.
 */
package unnamed

import androidx.annotation.WorkerThread
import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.jvm.crypto.AuthenticationRequiredException
import com.galtetor.app.App
import com.galtetor.core.io.Crypto
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import com.google.common.base.Preconditions

enum class KeyType {
    ANONYMOUS {
        override fun id(): Int = 0

        override fun decipher(encipheredKey: ByteArray): ByteArray {
            Preconditions.checkNotNull(encipheredKey, "Given key to decipher was null")
            Preconditions.checkArgument(encipheredKey.isNotEmpty(), "Given empty data")

            // The same buffer serves every decipher attempt, while encipher passes a fresh one to
            // Crypto.getKey on each attempt.
            val key = ByteArray(32)
            Crypto.getKey(key)
            try {
                // Up to five attempts; only the listed exception types are retried
                val retryOn: Set<Class<*>> = setOf(IOException::class.java)
                // The retry set matches by exact class, so an IOException subclass is rethrown at
                // once. Each caught throwable replaces this initial error, so the fifth retried
                // failure is the one thrown after the loop.
                var error: Throwable = IllegalStateException("Retry function did not complete with result")
                for (attempt in 0 until 5) {
                    try {
                        return ByteArrayInputStream(encipheredKey).use { bais ->
                            DecryptingInputStream(bais, key, 0).use { cis ->
                                val result = cis.readBytes()
                                App.appConfig.dispatchEvent(AnalyticsEvents.sysKeyDecipherSuccess, type())
                                result
                            }
                        }
                    } catch (t: Throwable) {
                        error = t
                        if (t.javaClass !in retryOn || t is ApiException && !t.isServerError) {
                            throw t
                        }
                    }
                }
                // This is reached only after five retried failures; the outer catch reports and
                // wraps it like any other error.
                throw error
            } catch (t: Throwable) {
                // Every failure inside the try, retried or not, is reported once here and wrapped.
                // Past the preconditions, callers therefore see only IllegalStateException.
                App.appConfig.dispatchEvent(AnalyticsEvents.sysKeyDecipherFailed, reason(t.message))
                throw IllegalStateException("Could not decipher anonymous key", t)
            }
        }

        override fun encipher(key: ByteArray): ByteArray {
            Preconditions.checkNotNull(key, "Given key to encipher was null")
            // A key of any length other than 32 bytes fails here, before any analytics event is
            // sent.
            Preconditions.checkArgument(key.size == 32, "Given bad key length, ${key.size}")
            val appConfig = App.appConfig
            try {
                // Up to five attempts; only the listed exception types are retried
                val retryOn: Set<Class<*>> = setOf(IllegalStateException::class.java)
                // Here only an exact IllegalStateException is retried; any other throwable ends
                // the loop at once.
                var error: Throwable = IllegalStateException("Retry function did not complete with result")
                for (attempt in 0 until 5) {
                    try {
                        val encipherKey = ByteArray(32)
                        Crypto.getKey(encipherKey)
                        // The cipher stream is closed before toByteArray runs, so any output
                        // written on close is included in the result.
                        return ByteArrayOutputStream().use { baos ->
                            EncryptingOutputStream(baos, null, encipherKey).use { cos -> cos.write(key); cos.flush() }
                            baos.flush()
                            baos.toByteArray()
                        }
                    } catch (t: Throwable) {
                        error = t
                        if (t.javaClass !in retryOn || t is ApiException && !t.isServerError) {
                            throw t
                        }
                    }
                }
                throw error
            } catch (t: Throwable) {
                appConfig.dispatchEvent(AnalyticsEvents.sysKeyEncipherFailed, reason(t.message))
                throw IllegalStateException("Could not encipher anonymous key", t)
            }
        }
    },
    ACCOUNT {
        override fun id(): Int = 1

        @Throws(AuthenticationRequiredException::class)
        override fun decipher(encipheredKey: ByteArray): ByteArray {
            // This blocks on the current account manifest. The email check below throws
            // AuthenticationRequiredException straight to the caller, since it sits outside the
            // try.
            val currentAccount = App.core.accountManifests.manifestV2Single().blockingGet()
            val appConfig = App.appConfig

            if (!AccountPolicy.hasVerifiedEmail(currentAccount)) {
                appConfig.dispatchEvent(AnalyticsEvents.sysKeyDecipherFailed, reason("Authentication required"))
                throw AuthenticationRequiredException()
            }

            // The key on the unsynced record is preferred, and the network fetch blocks only when
            // that key is null. A null fetch result ends in IllegalStateException after a failure
            // event.
            val publicKey = currentAccount.unsyncedRecord.accountPublicKey
                    ?: AccountApiClient().fetchPublicKey().blockingGet() as PublicKey?
                    ?: run {
                        appConfig.dispatchEvent(AnalyticsEvents.sysKeyDecipherFailed, reason("Could not retrieve account public key!"))
                        throw IllegalStateException("Could not retrieve account public key!")
                    }

            val encipheredBytesCount = KeySizes.keySize(publicKey)

            Preconditions.checkNotNull(encipheredKey, "Given key to encipher was null")
            // The enciphered data must be exactly KeySizes.keySize(publicKey) bytes long; shorter
            // or longer input fails before any request is made.
            Preconditions.checkArgument(encipheredKey.size.toLong() == encipheredBytesCount, "Given incomplete data, ${encipheredKey.size}")

            try {
                // Up to five attempts; only the listed exception types are retried
                val retryOn: Set<Class<*>> = setOf(IOException::class.java, ApiException::class.java)
                // Exact IOException and ApiException classes are retried, and each failure
                // replaces this error.
                var error: Throwable = IllegalStateException("Retry function did not complete with result")
                for (attempt in 0 until 5) {
                    // On a retried error, continue starts the next attempt; the success event and
                    // return run only once fetchBlob yields a value.
                    val result = try {
                        AccountApiClient().fetchBlob(encipheredKey).blockingFirst()
                    } catch (t: Throwable) {
                        error = t
                        // An ApiException is retried only when isServerError is true. Any other
                        // API error, such as a 400, goes straight to the outer catch.
                        if (t.javaClass !in retryOn || t is ApiException && !t.isServerError) {
                            throw t
                        }
                        continue
                    }
                    appConfig.dispatchEvent(AnalyticsEvents.sysKeyDecipherSuccess, type())
                    return result
                }
                throw error
            } catch (e: Throwable) {
                // A status 400 becomes AuthenticationRequiredException with no failure event;
                // every other error is reported and wrapped.
                if (e is ApiException && e.statusCode == 400) {
                    throw AuthenticationRequiredException()
                }
                appConfig.dispatchEvent(AnalyticsEvents.sysKeyDecipherFailed, reason(e.message))
                throw IllegalStateException("Could not decipher account key", e)
            }
        }

        override fun encipher(key: ByteArray): ByteArray {
            Preconditions.checkNotNull(key, "Given key to encipher was null")
            // Unlike decipher, the key is validated before the account lookup, so a bad key never
            // triggers a manifest read.
            Preconditions.checkArgument(key.size == 32, "Given bad key length, ${key.size}")

            val currentAccount = App.core.accountManifests.manifestV2Single().blockingGet()
            val appConfig = App.appConfig

            // Without a verified email this throws IllegalStateException, not the
            // AuthenticationRequiredException that decipher throws.
            if (!AccountPolicy.hasVerifiedEmail(currentAccount)) {
                appConfig.dispatchEvent(AnalyticsEvents.sysKeyEncipherFailed, reason("Trying to encipher an account key without an account"))
                throw IllegalStateException("Trying to encipher an account key without an account")
            }
            val publicKey = currentAccount.unsyncedRecord.accountPublicKey
                    ?: AccountApiClient().fetchPublicKey().blockingGet() as PublicKey?
                    ?: run {
                        appConfig.dispatchEvent(AnalyticsEvents.sysKeyEncipherFailed, reason("Could not retrieve account public key!"))
                        throw IllegalStateException("Could not retrieve account public key!")
                    }

            try {
                // There is a single attempt with no retry. Each of the five listed cipher
                // exceptions is reported and rethrown with its own message, while any other
                // exception passes up without an event.
                return RsaCipher.encrypt(key, publicKey)
            } catch (e: NoSuchPaddingException) {
                appConfig.dispatchEvent(AnalyticsEvents.sysKeyEncipherFailed, reason(e.message))
                throw IllegalStateException("No such padding for cipher!", e)
            } catch (e: NoSuchAlgorithmException) {
                appConfig.dispatchEvent(AnalyticsEvents.sysKeyEncipherFailed, reason(e.message))
                throw IllegalStateException("No algorithm for cipher!", e)
            } catch (e: InvalidKeyException) {
                appConfig.dispatchEvent(AnalyticsEvents.sysKeyEncipherFailed, reason(e.message))
                throw IllegalStateException("Invalid key for cipher!", e)
            } catch (e: BadPaddingException) {
                appConfig.dispatchEvent(AnalyticsEvents.sysKeyEncipherFailed, reason(e.message))
                throw IllegalStateException("Bad padding for cipher!", e)
            } catch (e: IllegalBlockSizeException) {
                appConfig.dispatchEvent(AnalyticsEvents.sysKeyEncipherFailed, reason(e.message))
                throw IllegalStateException("Bad block size for cipher!", e)
            }
        }
    };

    companion object {
        /**
         * This matches the integer to the constant whose id() returns it, so 1 gives ACCOUNT. Any
         * other value throws IllegalArgumentException.
         */
        @JvmStatic
        fun fromId(type: Int): KeyType {
            return when (type) {
                ANONYMOUS.id() -> ANONYMOUS
                ACCOUNT.id() -> ACCOUNT
                else -> throw IllegalArgumentException("Unknown key type $type")
            }
        }
    }

    abstract fun id(): Int
    @WorkerThread
    abstract fun decipher(encipheredKey: ByteArray): ByteArray
    @WorkerThread
    abstract fun encipher(key: ByteArray): ByteArray

    /**
     * A new map is returned on each call, so reason can add to it without touching other payloads.
     */
    fun type(): MutableMap<String, String> {
        return mutableMapOf("type" to name)
    }

    fun reason(reason: String?): MutableMap<String, String> {
        val map = type()
        // A null message is recorded as "Unknown reason".
        map["reason"] = reason ?: "Unknown reason"
        return map
    }
}
