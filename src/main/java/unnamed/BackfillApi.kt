package unnamed

import com.galtetor.app.App
import com.google.gson.annotations.SerializedName
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * The rewrite files server's hash backfill: asks which backed-up blobs lack a hash and size, then
 * sends them, one blob per request.
 */
class BackfillApi(signer: RequestSigner, client: OkHttpClient = App.httpClient) {

    private val service: BackfillService = Retrofit.Builder()
        .baseUrl(ServerUrlConfig.getFilesUrl(App.instance, DebugFlags.isDebugBuild(), isRewrite = true))
        .client(client.newBuilder().addInterceptor(SigningInterceptor(signer)).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(BackfillService::class.java)

    /** The server answers with the blobs it needs specs for, or 404 with those it does not know. */
    fun checkBackfill(request: BackfillRequest): Call<BackfillResponse> = service.checkBackfill(request)

    fun uploadSpecs(specs: Map<String, SpecEntry>): Call<Void> = service.uploadSpecs(specs)

    interface BackfillService {
        @POST("/backfill/check")
        fun checkBackfill(@Body request: BackfillRequest): Call<BackfillResponse>

        @PUT("/backfill/specs")
        fun uploadSpecs(@Body specs: Map<String, SpecEntry>): Call<Void>
    }
}

data class BackfillRequest(@SerializedName("files") val files: Set<String>)

data class BackfillResponse(@SerializedName("required_files") val requiredFiles: List<String>?)

data class MissingFilesResponse(@SerializedName("missing_files") val missingFiles: List<String>)

data class SpecEntry(@SerializedName("hash") val hash: String, @SerializedName("size") val size: Long)
