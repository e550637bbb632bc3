package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the servers which client sends each request: the platform, the app's package and its build
 * number go out as headers on every request.
 */
class PlatformHeaderInterceptor(
    private val platform: String,
    private val packageName: String,
    private val buildNumber: Int
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder()
            .header("X-Platform", platform)
            .header("X-App-Package", packageName)
            .header("X-App-Build", buildNumber.toString())
            .build())
    }
}
