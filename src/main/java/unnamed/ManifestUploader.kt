/*
 * Uploads byte segments to the files server with a Retrofit PUT call, adding a user-agent and a
 * signature to each request. The constructor copies the given HTTP client with two interceptors
 * added and builds the service against the files URL for the current environment. uploadSegment
 * turns a manifest id into its path and sends the timestamp and range as query strings.
 */
package unnamed

import com.galtetor.app.App
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

class ManifestUploader(client: OkHttpClient, signer: RequestSigner) {
    private val service: UploadService

    init {
        // newBuilder works on a copy, so the interceptors apply only to this uploader's requests
        // and the caller's client stays unchanged.
        val httpClient = client.newBuilder()
                .addInterceptor(UserAgentInterceptor())
                .addInterceptor(SigningInterceptor(signer))
                .build()

        service = Retrofit.Builder()
                .baseUrl(ServerUrlConfig.getFilesUrl(App.context(), DebugFlags.environment()))
                .client(httpClient)
                .addConverterFactory(ConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(UploadService::class.java)
    }

    fun uploadSegment(manifestId: String, ts: Long, range: Long, body: ByteArray): Observable<Response<ByteArray>> {
        return service.putSegment(
                ManifestId.getManifestPath(manifestId), ts.toString(), range.toString(), body)
    }

    interface UploadService {
        /**
         * encoded = true keeps slashes in the manifest path unescaped, so a path with several
         * segments can fill the single placeholder.
         */
        @PUT("/{base_endpoint}/")
        fun putSegment(@Path(value = "base_endpoint", encoded = true) endpoint: String,
                       @Query("ts") ts: String,
                       @Query("range") range: String,
                       @Body body: ByteArray): Observable<Response<ByteArray>>
    }
}
