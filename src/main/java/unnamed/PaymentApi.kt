/*
 * Retrofit interface for confirming a purchase receipt with the account server.
 */
package unnamed

import com.galtetor.app.App
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Query

interface PaymentApi {
    /**
     * The receipt goes as the raw request body through the scalars converter, while product id and
     * provider go as query parameters, with provider defaulting to "google". The Response<Void>
     * leaves the status code for the caller to check.
     */
    @PUT("/v1/payments/")
    fun verifyPayment(@Query("product_id") productId: String,
                      @Body receipt: String,
                      @Query("provider") provider: String = "google"): Observable<Response<Void>>

    /**
     * Each call builds a new Retrofit instance; the debug flag picks which account URL becomes the
     * base.
     */
    companion object {
        /** The payments endpoint of the account API, reached through the app's HTTP client. */
        operator fun invoke(): PaymentApi = Retrofit.Builder()
                .baseUrl(ServerUrlConfig.getAccountUrl(App.instance, DebugFlags.isDebug()))
                .client(App.httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(PaymentApi::class.java)
    }
}
