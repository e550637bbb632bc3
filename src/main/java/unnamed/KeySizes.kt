package unnamed

import java.io.File
import java.security.PublicKey
import java.security.interfaces.RSAPublicKey

/** Sizes in the app's encrypted file format and of its RSA-enciphered keys. */
object KeySizes {
    /**
     * Bytes ahead of an encrypted file's data: the fixed header, the 16-byte IV and one byte (see
     * EncryptingOutputStream). The cipher keeps the data's length.
     */
    private const val ENCRYPTED_HEADER_SIZE = 3705L + 16L + 1L

    /** The plain content's length of an encrypted file. */
    @JvmStatic
    fun contentLength(file: File): Long = (file.length() - ENCRYPTED_HEADER_SIZE).coerceAtLeast(0L)

    /** The bytes an RSA key enciphers to: its modulus length. */
    @JvmStatic
    fun keySize(publicKey: PublicKey): Long = ((publicKey as RSAPublicKey).modulus.bitLength() + 7) / 8L
}
