package unnamed

import java.security.PublicKey
import javax.crypto.Cipher

/** RSA encryption of a key with the account's public key; only the server can decipher it. */
object RsaCipher {
    fun encrypt(data: ByteArray, publicKey: PublicKey): ByteArray =
        Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
            init(Cipher.ENCRYPT_MODE, publicKey)
            doFinal(data)
        }
}
