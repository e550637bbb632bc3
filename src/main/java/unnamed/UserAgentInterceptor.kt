package unnamed

import android.os.Build
import com.galtetor.app.App
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Names the app, its version and the device in the User-Agent header of every request that has
 * none yet.
 */
class UserAgentInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("User-Agent") != null) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("User-Agent", userAgent).build())
    }

    companion object {
        private val userAgent: String by lazy {
            val context = App.instance
            @Suppress("DEPRECATION")
            val versionName = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
            "${context.packageName}/${versionName ?: "0"} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
        }
    }
}
