package unnamed

import okhttp3.Interceptor
import okhttp3.Response
import java.util.Random
import kotlin.math.pow

/**
 * Retries requests that fail with a server error (5xx) response code, backing off between attempts
 */
class ServerRetryInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)

        val jitterer = Random()
        var i = 1
        // Any code of 500 or above is retried, up to 5 times. The last response is returned even
        // if it still failed.
        while (i <= MAX_RETRIES && response.code >= INTERNAL_SERVER_ERROR_STATUS_CODE) {
            LoggerRegistry.logger?.log("ServerErrorRetryInterceptor", "Server error: ${response.code}")
            try {
                // Waits 1000 * 2^i ms plus 0–499 ms jitter. Retry 1 waits 2000–2499 ms, and retry
                // 5 waits 32000–32499 ms.
                Thread.sleep((BASE_BACKOFF_MS * 2.0.pow(i.toDouble())).toLong() + jitterer.nextInt(MAX_JITTER))
            } catch (ignore: InterruptedException) {
                // Restores the interrupt flag and returns the last failed response without retrying.
                Thread.currentThread().interrupt()
                return response
            }
            // Closes the failed response before the next attempt, so its connection is released.
            response.close()
            response = chain.proceed(request)

            i += 1
        }
        return response
    }

    companion object {
        private const val BASE_BACKOFF_MS = 1000
        private const val MAX_JITTER = 500
        private const val MAX_RETRIES = 5
        private const val INTERNAL_SERVER_ERROR_STATUS_CODE = 500
    }
}
