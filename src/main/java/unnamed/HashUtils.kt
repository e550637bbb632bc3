package unnamed

import java.security.MessageDigest

/** Hex digests of bytes, for values that must not be sent as they are (analytics). */
object HashUtils {
    /** The SHA-1 of [bytes] as lowercase hex. */
    @JvmStatic
    fun sha1Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-1").digest(bytes)
            .joinToString("") { "%02x".format(it) }
}
