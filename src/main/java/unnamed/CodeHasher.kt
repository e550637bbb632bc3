/*
 * Lowercases a code, hashes it, and keeps ten characters of the result.
 */
package unnamed

import java.util.Locale

object CodeHasher {
    fun hashPrefix(code: String): String {
        val hashed = HashUtils.sha1Hex(code.lowercase(Locale.ROOT)
                .toByteArray())
        return hashed.take(10)
    }
}
