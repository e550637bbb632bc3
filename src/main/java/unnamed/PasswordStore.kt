/*
 * Reads and writes a main password and a separate fake password in two preference stores:
 * context.sharedPreferences() and the file held in preferences. getPassword tries, in order, the
 * encrypted entry, a migration of the plaintext entry into encrypted form, a Base64 XOR-encoded
 * PIN and a raw legacy PIN. It returns "" when none is present. Saving the main password stores it
 * encrypted and removes the plaintext copy.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

public class PasswordStore(val context: Context) {

    val preferences: SharedPreferences = context.getSharedPreferences("com.kii.galtetor.preferences", 0)

    companion object {

        // Returns a new array holding the six keys this class reads or writes.
        @JvmStatic
        fun getKeys() = arrayOf("eefa4cb166", "preference-pin-final-2", "preference-pin-final", "master-password", "preference-pin-fake-2", "master-password-fake")
    }

    /**
     * Returns null when there is no encrypted entry or decryption yields null. If a plaintext copy
     * matches the decrypted value, the copy is removed. If it differs, null is returned, and
     * getPassword then reaches migratePassword, which overwrites the encrypted entry with the
     * plaintext value.
     */
    private fun loadPassword(): String? {
        val encryptPreference = context.sharedPreferences().getString("eefa4cb166", null)
        if (encryptPreference != null) {
            val decryptedPassword = PinPreferences2.decrypt(encryptPreference)
            when {
                decryptedPassword == null -> {
                    return null
                }
                else -> {
                    val plainTextPassword = context.sharedPreferences().getString("master-password", null)
                    if (plainTextPassword == null) {
                        return decryptedPassword
                    } else if (decryptedPassword == plainTextPassword) {
                        with (context.sharedPreferences().edit()) {
                            remove("master-password")
                            apply()
                        }
                        return decryptedPassword
                    } else {
                        ErrorLogger.logDebug("Decrypted password is not equal to existing plaintext password!")
                        return null
                    }
                }
            }
        }
        return null
    }

    /**
     * The plaintext fake entry wins. Otherwise the XOR-decoded value from the preferences file is
     * returned, or null if neither entry exists.
     */
    fun loadFakePassword(): String? {
        val plainTextFakePassword = context.sharedPreferences().getString("master-password-fake", null)
        if (plainTextFakePassword == null) {
            val obfuscatedFakePin = preferences.getString("preference-pin-fake-2", null)
            if (obfuscatedFakePin != null) {
                return deobfuscate(obfuscatedFakePin)
            }
            return null
        } else {
            return plainTextFakePassword
        }
    }

    private fun loadFinalPin(): String? {
        val loadFinalPin = preferences.getString("preference-pin-final-2", null)
        if (loadFinalPin != null) {
            return deobfuscate(loadFinalPin)
        } else {
            return null
        }
    }

    /**
     * commit() writes the encrypted copy at once but keeps the plaintext key. The next
     * loadPassword finds both values equal and removes the plaintext key.
     */
    private fun migratePassword(): String? {
        val password = context.sharedPreferences().getString("master-password", null)
        if (password == null) {
            return null
        }
        val encryptedPassword = PinPreferences2.encrypt(password)
        with (context.sharedPreferences().edit()) {
            putString("eefa4cb166", encryptedPassword)
            commit()
        }
        return password
    }

    private fun loadLegacyPin(): String? {
        return preferences.getString("preference-pin-final", null)
    }

    fun getPassword(): String {
        var password = loadPassword()
        if (password != null) {
            return password
        }
        password = migratePassword()
        if (password != null) {
            return password
        }
        val loadFinalPin = loadFinalPin()
        if (loadFinalPin != null) {
            return loadFinalPin
        }
        val loadLegacyPin = loadLegacyPin()
        return loadLegacyPin ?: ""
    }

    fun saveFakePassword(password: String?) {
        with (context.sharedPreferences().edit()) {
            // Passing null removes the key, as SharedPreferences treats a null string as removal.
            putString("master-password-fake", password)
            apply()
        }
    }

    fun savePassword(password: String) {
        val encryptedPassword = PinPreferences2.encrypt(password)
        with (context.sharedPreferences().edit()) {
            // The encrypted write and the plaintext removal go in one commit.
            putString("eefa4cb166", encryptedPassword)
            remove("master-password")
            commit()
        }
    }

    // Each decoded byte is XORed with 15 and appended as its decimal value.
    private fun deobfuscate(input: String): String {
        val sb = StringBuilder()
        // For a decoded byte of 61, 61 xor 15 gives 50, which is appended as "50". Negative bytes
        // stay negative, so -1 becomes "-16".
        val decoded = Base64.decode(input, 0)
        for (c in decoded) {
            val deobf = c.toInt() xor 15
            sb.append(deobf.toByte())
        }
        return sb.toString()
    }


}
