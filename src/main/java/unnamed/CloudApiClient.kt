/*
 * Wraps a Retrofit SafeSendApi whose requests pass through a signing interceptor and use a
 * 60-second read timeout, all wired once in the constructor. fetchRecordLinks posts a list of
 * links and returns the raw response body as a string. uploadFile streams a local file to a given
 * path, with a content type looked up from the file name.
 */
package unnamed

import com.galtetor.app.App
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

open class CloudApiClient(client: OkHttpClient = App.httpClient,
                          signer: RequestSigner = App.accountStore.accountManager().currentAccount().blockingGet().createAccountAuth()) {
    private val api: SafeSendApi

    init {
        // newBuilder shares the base client's connection pool and dispatcher and leaves the base
        // client's own interceptors unchanged.
        val httpClient = client.newBuilder()
                .addInterceptor(SigningInterceptor(signer))
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        val retrofit = Retrofit.Builder()
                .baseUrl(ServerUrlConfig.baseUrl(App.instance, DebugFlags.environment()))
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        api = retrofit.create(SafeSendApi::class.java)
    }

    open fun fetchRecordLinks(request: AddRecordRequestBody): Observable<Response<String>> =
            api.postSafeSend(request)

    open fun uploadFile(file: File, path: String): Observable<Response<Void>> {
        val contentType = MimeTypes.fromFileName(file.name)
        // Throws NullPointerException when no MIME type is found for the file name. A type string
        // OkHttp cannot parse leaves the body with no content type.
        val body = file.asRequestBody(contentType!!.toMediaTypeOrNull())
        return api.uploadImage(path, body)
    }

    /**
     * Gson serializes this as a JSON object with a "links" array.
     */
    class AddRecordRequestBody(@SerializedName("links") val links: List<String>) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AddRecordRequestBody) return false

            if (links != other.links) return false

            return true
        }

        override fun hashCode(): Int {
            return links.hashCode()
        }

        override fun toString(): String {
            return "AddRecordRequestBody(links=$links)"
        }
    }

}
