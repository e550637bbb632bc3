/*
 * Builds an OkHttp client builder preset with certificate pins for one host pattern, three
 * interceptors and 30-second timeouts. It returns the builder without building it, so callers can
 * add settings before calling build().
 */
package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

class HttpClientFactory {
    companion object {
        fun createClient(packageName: String, buildNumber: Int): OkHttpClient.Builder {
            // OkHttp accepts a connection to a host matching the pattern only if the server's
            // chain holds a certificate whose public key hash equals one of these pins. Listing
            // several lets any one of them match.
            val pinner = CertificatePinner.Builder()
                    .add("*.appservice.example", "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
                    .add("*.appservice.example", "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=")
                    .add("*.appservice.example", "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=")
                    .add("*.appservice.example", "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=")
                    .add("*.appservice.example", "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=")
                    .build()

            // Application interceptors run in the order added: the server retry interceptor sees
            // each call first, and the platform header interceptor sees it last before it reaches
            // the network.
            return OkHttpClient.Builder()
                    .certificatePinner(pinner)
                    .addInterceptor(ServerRetryInterceptor())
                    .addInterceptor(RateLimitRetryInterceptor())
                    .addInterceptor(PlatformHeaderInterceptor("android", packageName, buildNumber))
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
        }
    }
}
