/*
 * Builds Retrofit calls to the file host's v4_1 file endpoints that read, range-read or update one
 * media type of a file, or verify its types. The given OkHttp client is copied with newBuilder and
 * gains a user-agent and a signing interceptor, so each request through api passes both while the
 * caller's client stays unchanged. Every method but getVideoUrl returns an unexecuted Call,
 * leaving execution and threading to the caller.
 */
package unnamed

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Streaming

class FileServiceClient(
    private val fileHostUrl: String,
    signer: RequestSigner,
    client: OkHttpClient) {

    companion object {}

    /**
     * Application interceptors run in the order added, so the user-agent one runs before signing.
     */
    private val api: FileApi = client
        .newBuilder()
        .addInterceptor(UserAgentInterceptor())
        .addInterceptor(SigningInterceptor(signer))
        .build()
        .let { Retrofit.Builder().baseUrl(fileHostUrl).client(it).build().create(FileApi::class.java) }

    fun setMediaMetadata(fileId: String, type: String, sha1: String, etag: String, fileSize: Long): Call<Void> {
        return api.putMediaMetadata(fileId, type, sha1, etag, fileSize)
    }

    fun getMedia(fileId: String, type: String): Call<ResponseBody> {
        return api.getMediaStream(fileId, type)
    }

    /**
     * For file abc this gives <host>/v4_1/files/abc/media/video/; the empty last segment adds the
     * trailing slash, and an unparsable base throws IllegalArgumentException.
     */
    fun getVideoUrl(fileId: String): String {
        val base = "$fileHostUrl/v4_1/files/"
        return base.toHttpUrl()
            .newBuilder()
            .addPathSegment(fileId)
            .addPathSegment("media")
            .addPathSegment("video")
            .addPathSegment("")
            .build()
            .toString()
    }

    fun getMediaFrom(fileId: String, type: String, start: Long): Call<ResponseBody> {
        // Open-ended range: start 1000 gives bytes=1000-, from byte 1000 to the end.
        return api.getMediaRange(fileId, type, "bytes=" + start + "-")
    }

    fun verifyTypes(fileId: String, types: List<String>): Call<Void> {
        return api.verifyFile(fileId, types)
    }

    interface FileApi {
        @GET("/v4_1/files/{file_id}/media/{type}/")
        @Streaming
        fun getMediaStream(@Path("file_id") fileId: String, @Path("type") type: String): Call<ResponseBody>

        @GET("/v4_1/files/{file_id}/media/{type}/")
        @Streaming
        fun getMediaRange(@Path("file_id") fileId: String, @Path("type") type: String, @Header("Range") range: String): Call<ResponseBody>

        @PUT("/v4_1/files/{file_id}/media/{type}/")
        @FormUrlEncoded
        fun putMediaMetadata(
            @Path("file_id") fileId: String,
            @Path("type") type: String,
            @Field("sha1") sha1: String,
            @Field("etag") etag: String,
            @Field("size") size: Long
        ): Call<Void>

        /**
         * Each entry of types is sent as its own form field named type.
         */
        @PUT("/v4_1/files/{file_id}/verify/")
        @FormUrlEncoded
        fun verifyFile(
            @Path("file_id") fileId: String,
            @Field("type") types: List<String>
        ): Call<Void>
    }
}
