package unnamed

import android.content.Context
import android.util.Base64
import androidx.core.content.edit
import com.galtetor.core.io.Crypto
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Keeps PIN lengths, PIN hashes and passwords in shared preferences. The two hash histories live
 * only in memory and start empty for each instance.
 */
class PinPreferences2(val appContext: Context, val buildConfigApplicationId: String) {

    // Encrypts and decrypts stored values with the key provided by Crypto.
    companion object PinCipher {
        /**
         * Fills a fresh 32-byte buffer from Crypto on every call, so encrypt and decrypt each use
         * whatever key Crypto supplies at that moment.
         */
        fun generateKey(): ByteArray {
            val key = ByteArray(32)
            Crypto.getKey(key)
            return key
        }

        fun encrypt(text: String): String? {
            val key = generateKey()
            val textOutputStream = ByteArrayOutputStream()
            val encryptingOutputStream = EncryptingOutputStream(textOutputStream, null, key)
            try {
                encryptingOutputStream.use { outputStream ->
                    outputStream.write(text.toByteArray())
                    outputStream.flush()
                }
                // The buffer is read only after use has closed the stream, so anything written on
                // close is included.
                return Base64.encodeToString(textOutputStream.toByteArray(), Base64.DEFAULT)
            } catch (exception: IOException) {
                // Callers pass this null to putString, which removes the preference key.
                return null
            }
        }

        fun decrypt(ciphertext: String): String? {
            val key = generateKey()
            try {
                val text = Base64.decode(ciphertext, Base64.DEFAULT)
                val textInputStream = ByteArrayInputStream(text)
                EncryptedInputStream(textInputStream, key, 0).use { encryptedInputStream ->
                    return String(nK2.e(encryptedInputStream))
                }
            } catch (e: Exception) {
                // Any failure, including malformed Base64, is logged and reported as null.
                uQ2.a.f(e, "Error decrypting pin")
                return null
            }
        }
    }

    private var pinHistory: HashSet<String> = HashSet()
    private var fakePinHistory: HashSet<String> = HashSet()

    // Length of the real password, stored encrypted.
    fun getFabricAnalytics(): Int {
        val pinLength = PinCipher.decrypt(sharedPreferences(appContext).getString("key-fabric-analytics", "-1").toString())
        // Undecryptable or non-numeric contents give -1. A 4-digit PIN, stored encrypted as "4",
        // gives 4.
        return pinLength?.toIntOrNull() ?: -1
    }

    // Length of the fake password, stored encrypted.
    fun getAmplitudeAnalytics(): Int {
        val pinLength = PinCipher.decrypt(sharedPreferences(appContext).getString("key-amplitude-analytics", "-1") ?: "-1")
        return pinLength?.toIntOrNull() ?: -1
    }

    fun getLastSavedPinHash(): String {
        return sharedPreferences(appContext).getString("key-last-saved-pin-hash", "") ?: ""
    }

    fun getLastSavedFakePinHash(): String {
        return sharedPreferences(appContext).getString("key-last-saved-fake-pin-hash", "") ?: ""
    }

    fun setFabricAnalytics(value: Int) {
        val hash = PinCipher.encrypt(value.toString())
        sharedPreferences(appContext).edit().putString("key-fabric-analytics", hash).apply()
    }

    fun setAmplitudeAnalytics(value: Int) {
        val hash = PinCipher.encrypt(value.toString())
        sharedPreferences(appContext).edit().putString("key-amplitude-analytics", hash).apply()
    }

    fun getNewRealPassword(): String {
        // Returns the stored StringCipher output without decrypting it, or "" when unset or
        // cleared.
        return sharedPreferences(appContext).getString("key-new-real-password", "") ?: ""
    }

    fun getNewFakePassword(): String {
        return sharedPreferences(appContext).getString("key-new-fake-password", "") ?: ""
    }

    fun getPinHistory(): HashSet<String> {
        // Returns the live set, so changes made by a caller alter the history.
        return pinHistory
    }

    fun getFakePinHistory(): HashSet<String> {
        return fakePinHistory
    }

    fun setLastSavedPinHash(value: String) {
        // The previous hash joins the history before it is overwritten. When nothing was saved
        // yet, the empty default is what gets added.
        pinHistory.add(getLastSavedPinHash())
        sharedPreferences(appContext).edit {
            putString("key-last-saved-pin-hash", value)
        }
        pinHistory.add(value)
    }

    fun setLastSavedFakePinHash(value: String) {
        fakePinHistory.add(getLastSavedFakePinHash())
        sharedPreferences(appContext).edit {
            putString("key-last-saved-fake-pin-hash", value)
        }
        fakePinHistory.add(value)
    }

    fun setNewRealPassword(value: String) {
        // The length is saved first, even for an empty value. That case stores 0 and an
        // unencrypted "".
        setFabricAnalytics(value.length)
        if (value.isNotEmpty()) {
            sharedPreferences(appContext).edit {
                putString(
                    "key-new-real-password",
                    StringCipher.encrypt(value, buildConfigApplicationId)
                )
            }
        } else {
            sharedPreferences(appContext).edit {
                putString(
                    "key-new-real-password",
                    ""
                )
            }
        }
    }

    fun setNewFakePassword(value: String) {
        setAmplitudeAnalytics(value.length)
        if (value.isNotEmpty()) {
            sharedPreferences(appContext).edit {
                putString(
                    "key-new-fake-password",
                    StringCipher.encrypt(value, buildConfigApplicationId)
                )
            }
        } else {
            sharedPreferences(appContext).edit {
                putString(
                    "key-new-fake-password",
                    ""
                )
            }
        }
    }
}
