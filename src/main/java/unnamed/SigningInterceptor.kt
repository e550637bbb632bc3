package unnamed

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Signs requests with a Signature header, or with an Authorization header when a key is available.
 */
class SigningInterceptor(
    private val signer: RequestSigner,
    private val anonymousOnly: Boolean = false
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Proceed unchanged if any content signature has already been provided
        if (request.header("Signature") != null || request.header("Authorization") != null) {
            return chain.proceed(request)
        }

        val path = request.url.encodedPath
        // Lazy so keyProvider runs only when anonymousOnly is false; the short-circuit below skips
        // it otherwise.
        val key by lazy(LazyThreadSafetyMode.NONE) { signer.keyProvider() }

        // One timestamp feeds both the signature and the Date header, so they always agree.
        val now = System.currentTimeMillis()
        val sig = signer.sign(request.method, now, path, !anonymousOnly)
        val updated = request.newBuilder()
            .header("Date", RequestSigner.formatDate(now))

        // A null or empty key falls back to the Signature header.
        if (anonymousOnly || key.isNullOrEmpty()) {
            updated.header("Signature", sig)
        } else {
            updated.header("Authorization", "$key:$sig")
        }
        return chain.proceed(updated.build())
    }
}
