/*
 * Encrypts and decrypts byte arrays with AES in CBC mode, deriving the key on every call from a
 * fixed password and salt through PBKDF2 with HMAC-SHA1. Both methods build identical parameters
 * and use the same fixed IV, so decrypt only reverses data produced with these same settings. Any
 * provider or cipher error is rethrown as IllegalStateException.
 */
package unnamed

import java.security.spec.KeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object AesCipher {
    private val SALT = ByteArray(32)
    /**
     * Sixteen bytes, matching the AES block size that CBC needs for its IV.
     */
    private val IV = byteArrayOf(
        0x0d, 0x3a, 0xe5.toByte(), 0x46, 0x2c, 0x0c,
        0x48, 0x3d, 0x45, 0xbe.toByte(), 0xb9.toByte(), 0x3f,
        0x29, 0x0c, 0x49, 0x38
    )

    fun encrypt(data: ByteArray) : ByteArray {
        try {
            val pass = "PASSWORD_PLACEHOLDER".toCharArray()
            val factory: SecretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            // 20 iterations and a 128-bit key length, giving an AES-128 key; this must match the
            // spec in decrypt.
            val spec: KeySpec = PBEKeySpec(pass, SALT, 20, 128)
            val derivedKey: SecretKey = factory.generateSecret(spec)
            val secret = SecretKeySpec(derivedKey.encoded, "AES")
            // PKCS5 padding rounds output up to the next full 16-byte block: 20 bytes become 32,
            // and 16 bytes also become 32.
            val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secret, IvParameterSpec(IV))
            return cipher.doFinal(data)
        } catch (e: Exception) {
            throw IllegalStateException("Encryption failure", e)
        }
    }

    fun decrypt(data: ByteArray) : ByteArray {
        try {
            val pass = "PASSWORD_PLACEHOLDER".toCharArray()
            val factory: SecretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            val spec: KeySpec = PBEKeySpec(pass, SALT, 20, 128)
            val derivedKey: SecretKey = factory.generateSecret(spec)
            val secret = SecretKeySpec(derivedKey.encoded, "AES")
            val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, secret, IvParameterSpec(IV))
            // Fails if the input length is not a multiple of 16 or the padding does not check out,
            // which surfaces as the IllegalStateException below.
            return cipher.doFinal(data)
        } catch (e: Exception) {
            throw IllegalStateException("Decryption failure", e)
        }
    }
}
