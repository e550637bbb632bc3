/*
 * OkHttp interceptor that retries a request while the server answers HTTP 429, at most three
 * times, so there are up to four calls in all. Between attempts it sleeps with exponential backoff
 * plus random jitter. Any other status, or a fourth 429, is returned unchanged.
 */
package unnamed

import java.io.IOException
import java.util.Random

import kotlin.math.pow

import okhttp3.Interceptor
import okhttp3.Response

class RateLimitRetryInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        val random = Random()
        var tryCount = 1
        while (tryCount <= 3 && response.code == 429) {
            LoggerRegistry.logger?.log(
                "RateLimitRetryInterceptor",
                "Server rate limit: ${response.code}, retry: $tryCount"
            )
            // The wait is 1000·2^tryCount ms plus 0–499 ms, giving a base of 2000, 4000 and 8000
            // ms for tries 1 to 3.
            try {
                // 指数退避加0~499ms随机延迟
                val waitTime = 1000L * 2.0.pow(tryCount.toDouble())
                    .toLong() + random.nextInt(500)
                Thread.sleep(waitTime)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                // On interruption it restores the flag and returns the current 429 response
                // without retrying.
                return response
            }
            // The old response is closed before a new proceed replaces it.
            response.close()
            response = chain.proceed(request)
            tryCount++
        }
        return response
    }

    companion object {
    }
}
