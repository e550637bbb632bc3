/*
 * Retrofit endpoints that post a record body or upload an image under a query path, each emitting
 * the raw Response through an Observable.
 */
package unnamed

import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface SafeSendApi {

    @POST("/safesend/v0/")
    fun postSafeSend(@Body request: CloudApiClient.AddRecordRequestBody) : Observable<Response<String>>

    @POST("/safesend/v0/upload/")
    fun uploadImage(@Query("path") path: String, @Body image: RequestBody) : Observable<Response<Void>>
}
