package unnamed

import java.security.MessageDigest

/** SHA-256 of bytes as lowercase hex text. */
object ByteHasher {
    @JvmStatic
    fun hash(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).toHexString()
}
