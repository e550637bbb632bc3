/*
 * Retrofit client for fetching records and their chunks as raw bytes. The init block wraps the
 * given OkHttp client with a signing interceptor, points Retrofit at the configured API base URL
 * and builds the private service interface. Each fetch method turns a manifest id into a files
 * path and returns the response as an Observable.
 */
package unnamed

import com.galtetor.app.App
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * API for fetching records and record chunks.
 */
class RecordApi(signer: RequestSigner, client: OkHttpClient = App.httpClient) {
    private val api: RecordService

    init {
        // newBuilder derives a separate client, so the interceptor applies only to these requests
        // and the passed-in client is unchanged.
        val signedClient = client.newBuilder().addInterceptor(SigningInterceptor(signer)).build()
        api = Retrofit.Builder()
            .baseUrl(ServerUrlConfig.apiUrl(App.instance, DebugFlags.environment()))
            .client(signedClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ConverterFactory())
            .build()
            .create(RecordService::class.java)
    }

    fun fetchRecord(manifestId: String, recordId: String): Observable<Response<ByteArray>> {
        return api.getRecord(ManifestId.getFilesPath(manifestId), recordId)
    }

    fun fetchChunk(manifestId: String, recordId: String, chunkHash: String): Observable<Response<ByteArray>> {
        return api.getRecordChunk(ManifestId.getFilesPath(manifestId), recordId, chunkHash)
    }

    private interface RecordService {
        /**
         * encoded = true inserts the files path's slashes unescaped; the leading slash resolves
         * against the host, not the base URL's path. Response wrapping lets callers see non-2xx
         * statuses as values.
         */
        @GET("/{base_endpoint}/{record}/")
        fun getRecord(@Path(value = "base_endpoint", encoded = true) baseEndpoint: String, @Path("record") recordId: String): Observable<Response<ByteArray>>

        @GET("/{base_endpoint}/{record}/chunks/{chunk}/")
        fun getRecordChunk(@Path(value = "base_endpoint", encoded = true) baseEndpoint: String, @Path("record") recordId: String, @Path("chunk") chunkHash: String): Observable<Response<ByteArray>>
    }
}
