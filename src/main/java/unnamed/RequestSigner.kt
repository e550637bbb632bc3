package unnamed

import android.util.Base64
import java.security.PrivateKey
import java.security.Signature
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Signs API requests for this install: the method, date and path (and, when authorized, the
 * application id) with the install's private key. The providers are read on each call, so the
 * signer always sees the current id, key and token.
 */
class RequestSigner(
    private val applicationIdProvider: () -> String,
    private val privateKeyProvider: () -> PrivateKey,
    /** The auth token sent as the key of the Authorization header, or null before login. */
    val keyProvider: () -> String?
) {

    fun sign(method: String, timeMillis: Long, path: String, authorized: Boolean): String {
        val message = buildString {
            append(method).append('\n').append(formatDate(timeMillis)).append('\n').append(path)
            if (authorized) append('\n').append(applicationIdProvider())
        }
        val signature = Signature.getInstance("SHA256withRSA")
        signature.initSign(privateKeyProvider())
        signature.update(message.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP)
    }

    companion object {
        /** The HTTP date form (RFC 1123) of the Date header. */
        @JvmStatic
        fun formatDate(timeMillis: Long): String =
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("GMT") }
                .format(Date(timeMillis))
    }
}
