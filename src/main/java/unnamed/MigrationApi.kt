/*
 * Sends migration uploads to the legacy files server through a Retrofit service. The constructor
 * adds user-agent and signing interceptors to a new client derived from the given OkHttp client,
 * points Retrofit at the legacy upload URL chosen by build type, and creates the service. The
 * public methods turn a manifest ID into its files path and return calls that have not yet run, so
 * callers decide how to execute them.
 */
package unnamed

import com.galtetor.app.App
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

class MigrationApi(signer: RequestSigner, client: OkHttpClient = App.httpClient) {

    /**
     * Built eagerly on construction, so App.instance2 and the debug flag are read once per
     * instance.
     */
    private val api: MigrationService = client.newBuilder()
            .addInterceptor(UserAgentInterceptor())
            .addInterceptor(SigningInterceptor(signer))
            .build()
            .let { Retrofit.Builder()
                    .baseUrl(ServerUrlConfig.getLegacyFilesUploadUrl(App.instance2, DebugFlags.isDebugBuild()))
                    .client(it)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ConverterFactory())
                    .build() }
            .create(MigrationService::class.java)

    fun putFile(manifestId: String, recordId: String, fileHash: String, chunksMd5: String, body: ByteArray) =
            api.putFileRecord(ManifestId.getFilesPath(manifestId), recordId, fileHash, chunksMd5, body)

    fun putPreview(manifestId: String, recordId: String, thumbnail: Boolean, hash: String, body: ByteArray): Call<ByteArray> {
        // The flag picks the last path segment, for example true gives /{files
        // path}/{record}/thumbnail/.
        val previewType = if(thumbnail) "thumbnail" else "preview"
        return api.putPreviewRecord(ManifestId.getFilesPath(manifestId), recordId, previewType, hash, body)
    }

    fun putChunk(chunkHash: String, subChunkHash: String, body: RequestBody): Call<ByteArray>
            = api.putChunkRecord(chunkHash, subChunkHash, body)

    fun verifyFile(manifestId: String, recordId: String, hash: String? = null, chunksMd5: String? = null): Call<Void> =
            api.verifyFileRecord(ManifestId.getFilesPath(manifestId), recordId, hash, chunksMd5)

    companion object

    interface MigrationService {
        /**
         * encoded = true keeps slashes in the files path unescaped, so it can span several path
         * segments.
         */
        @PUT("/{base_endpoint}/{record}/")
        fun putFileRecord(@Path(value = "base_endpoint", encoded = true) baseEndpoint: String,
                          @Path("record") recordId: String,
                          @Query("file_hash") fileHash: String,
                          @Query("chunks_md5") chunksMd5: String,
                          @Body body: ByteArray): Call<ByteArray>

        /**
         * Chunk uploads use a fixed path with no manifest and take a RequestBody rather than a
         * byte array.
         */
        @PUT("/files/chunks/{chunk}/{subchunk}/")
        fun putChunkRecord(@Path("chunk") chunkHash: String,
                           @Path("subchunk") subChunk: String,
                           @Body body: RequestBody): Call<ByteArray>

        /**
         * The hash goes in the X-KS-Hash header rather than a query parameter.
         */
        @PUT("/{base_endpoint}/{record}/{previewType}/")
        fun putPreviewRecord(@Path(value = "base_endpoint", encoded = true) baseEndpoint: String,
                             @Path("record") recordId: String,
                             @Path("previewType") previewType: String,
                             @Header("X-KS-Hash") hash: String,
                             @Body body: ByteArray): Call<ByteArray>

        @GET("/{base_endpoint}/{record}/verify/")
        fun verifyFileRecord(@Path(value = "base_endpoint", encoded = true) baseEndpoint: String,
                             @Path("record") recordId: String,
                             @Query("file_hash") hash: String?,
                             @Query("chunks_md5") chunksMd5: String?): Call<Void>
    }

}
