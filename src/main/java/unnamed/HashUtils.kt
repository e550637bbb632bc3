package unnamed

import java.security.MessageDigest

/** Short digests that stand for a value where the value itself must not be sent (analytics). */
object HashUtils {
    /** The first [length] hex digits of the SHA-256 of [text]. */
    @JvmStatic
    fun hashPrefix(text: String, length: Int = 8): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
            .take(length)
}
