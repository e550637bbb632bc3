/*
 * Keeps the real and fake PIN data in the app's shared preferences: PIN lengths, salted hashes of
 * new passwords, and the last saved PIN hashes. Lengths go through PinCipher, which writes them as
 * Base64 of the EncryptingOutputStream output using the key from Crypto, and reads them back
 * through DecryptingInputStream. Setting a new password also stores its length. Each history set
 * lives in memory on this instance and gains entries when a last-saved hash is replaced.
 */
package unnamed

import android.content.Context
import android.util.Base64
import androidx.core.content.edit
import com.galtetor.core.io.Crypto
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException

class PinPreferences2(val appContext: Context, val buildConfigApplicationId: String) {

    // Encrypts and decrypts stored values with the key provided by Crypto.
    companion object PinCipher {
        /** The email as the common-login provider stores it: its SHA-256, so no address is shared. */
        fun hashEmail(email: String): String = CommonLoginSync.hashWithSalt(email.lowercase(), "")

        /**
         * Builds a new 32-byte buffer on each call and lets Crypto fill it, so encrypt and decrypt
         * work only while Crypto gives the same key both times.
         */
        fun generateKey(): ByteArray {
            val key = ByteArray(32)
            Crypto.getKey(key)
            return key
        }

        /**
         * Returns null instead of throwing when the stream reports an IOException.
         */
        fun encrypt(text: String): String? {
            val key = generateKey()
            val textOutputStream = ByteArrayOutputStream()
            val encryptingOutputStream = EncryptingOutputStream(textOutputStream, null, key)
            try {
                encryptingOutputStream.use { outputStream ->
                    outputStream.write(text.toByteArray())
                    outputStream.flush()
                }
                // The buffer is read after use has closed the stream, so any bytes written on
                // close are part of the Base64 result.
                return Base64.encodeToString(textOutputStream.toByteArray(), Base64.DEFAULT)
            } catch (exception: IOException) {
                return null
            }
        }

        /**
         * Any failure, including malformed Base64, is logged and gives null.
         */
        fun decrypt(ciphertext: String): String? {
            val key = generateKey()
            try {
                val text = Base64.decode(ciphertext, Base64.DEFAULT)
                val textInputStream = ByteArrayInputStream(text)
                DecryptingInputStream(textInputStream, key, 0).use { encryptedInputStream ->
                    return String(encryptedInputStream.readBytes())
                }
            } catch (e: Exception) {
                ErrorLogger.e(e, "Error decrypting pin")
                return null
            }
        }
    }

    /**
     * Not persisted: a new instance starts with both histories empty.
     */
    private var pinHistory: HashSet<String> = HashSet()
    private var fakePinHistory: HashSet<String> = HashSet()

    // Length of the real password, stored encrypted.
    fun getRealPinLength(): Int {
        // When the key is absent, the default "-1" is passed through decrypt. A failed decrypt or
        // non-numeric plaintext gives null, which the next line turns into -1.
        val pinLength = PinCipher.decrypt(appContext.sharedPreferences().getString("key-fabric-analytics", "-1").toString())
        return pinLength?.toIntOrNull() ?: -1
    }

    // Length of the fake password, stored encrypted.
    fun getFakePinLength(): Int {
        val pinLength = PinCipher.decrypt(appContext.sharedPreferences().getString("key-amplitude-analytics", "-1") ?: "-1")
        return pinLength?.toIntOrNull() ?: -1
    }

    fun getLastSavedPinHash(): String {
        return appContext.sharedPreferences().getString("key-last-saved-pin-hash", "") ?: ""
    }

    fun getLastSavedFakePinHash(): String {
        return appContext.sharedPreferences().getString("key-last-saved-fake-pin-hash", "") ?: ""
    }

    fun setRealPinLength(value: Int) {
        val encrypted = PinCipher.encrypt(value.toString())
        appContext.sharedPreferences().edit().putString("key-fabric-analytics", encrypted).apply()
    }

    fun setFakePinLength(value: Int) {
        val encrypted = PinCipher.encrypt(value.toString())
        appContext.sharedPreferences().edit().putString("key-amplitude-analytics", encrypted).apply()
    }

    fun getNewRealPassword(): String {
        return appContext.sharedPreferences().getString("key-new-real-password", "") ?: ""
    }

    fun getNewFakePassword(): String {
        return appContext.sharedPreferences().getString("key-new-fake-password", "") ?: ""
    }

    fun getPinHistory(): HashSet<String> {
        return pinHistory
    }

    fun getFakePinHistory(): HashSet<String> {
        return fakePinHistory
    }

    /**
     * The old hash must be read before the edit overwrites it. When nothing is stored yet, "" is
     * added. Example: stored "a", then set "b" gives {"a","b"}, and the HashSet ignores repeats.
     */
    fun setLastSavedPinHash(value: String) {
        pinHistory.add(getLastSavedPinHash())
        appContext.sharedPreferences().edit {
            putString("key-last-saved-pin-hash", value)
        }
        pinHistory.add(value)
    }

    /**
     * Same order as setLastSavedPinHash, applied to the fake key and fakePinHistory.
     */
    fun setLastSavedFakePinHash(value: String) {
        fakePinHistory.add(getLastSavedFakePinHash())
        appContext.sharedPreferences().edit {
            putString("key-last-saved-fake-pin-hash", value)
        }
        fakePinHistory.add(value)
    }

    /**
     * The length is saved even for an empty value, as 0. Empty input stores "" instead of a hash,
     * so getNewRealPassword returns "" both when no password was set and after one is cleared. The
     * application id is the salt.
     */
    fun setNewRealPassword(value: String) {
        setRealPinLength(value.length)
        if (value.isNotEmpty()) {
            appContext.sharedPreferences().edit {
                putString(
                    "key-new-real-password",
                    CommonLoginSync.hashWithSalt(value, buildConfigApplicationId)
                )
            }
        } else {
            appContext.sharedPreferences().edit {
                putString(
                    "key-new-real-password",
                    ""
                )
            }
        }
    }

    /**
     * Mirrors setNewRealPassword for the fake keys: the length is always stored, and "" is stored
     * for empty input.
     */
    fun setNewFakePassword(value: String) {
        setFakePinLength(value.length)
        if (value.isNotEmpty()) {
            appContext.sharedPreferences().edit {
                putString(
                    "key-new-fake-password",
                    CommonLoginSync.hashWithSalt(value, buildConfigApplicationId)
                )
            }
        } else {
            appContext.sharedPreferences().edit {
                putString(
                    "key-new-fake-password",
                    ""
                )
            }
        }
    }
}
