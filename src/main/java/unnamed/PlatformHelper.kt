/*
 * Converts the encoded bytes of a public key to PEM text.
 */
package unnamed

import android.util.Base64
import java.security.PublicKey

object PlatformHelper {
    fun toPem(key: PublicKey): String {
        val bytes = Base64.encodeToString(key.encoded, Base64.NO_WRAP)
        // Capacity covers the Base64 text, both header lines (51 characters) and one newline per
        // 64-character line.
        return buildString(bytes.length + 51 + bytes.length / 64 + 1) {
            append("-----BEGIN PUBLIC KEY-----\n")
            for (i in bytes.indices step 64) {
                append(bytes, i, Math.min(bytes.length, i + 64))
                append('\n')
            }
            append("-----END PUBLIC KEY-----")
        }
    }
}
