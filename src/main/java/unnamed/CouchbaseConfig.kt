package unnamed

import com.galtetor.app.App
import com.google.gson.annotations.SerializedName
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The account server's debug log upload: migration logs, database archives and support
 * attachments go up as zip files under the account's key; the server answers with the stored
 * file's id.
 */
class CouchbaseConfig(signer: RequestSigner, client: OkHttpClient = App.httpClient) {

    private val api: LogUploadService = Retrofit.Builder()
        .baseUrl(ServerUrlConfig.getAccountUrl(App.instance, DebugFlags.isDebugBuild()))
        .client(client.newBuilder().addInterceptor(SigningInterceptor(signer)).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(LogUploadService::class.java)

    fun upload(key: String, name: String, file: File): Call<UploadedLog> =
        api.upload(key, name, file.asRequestBody("application/zip".toMediaType()))

    interface LogUploadService {
        @PUT("/debug/logs/{key}/{name}")
        fun upload(@Path("key") key: String, @Path("name") name: String, @Body body: RequestBody): Call<UploadedLog>
    }

    data class UploadedLog(@SerializedName("file") val file: String?)
}
