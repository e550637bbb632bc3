package unnamed

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Query

interface PaymentApi {
    /**
     * The receipt goes in the request body; provider defaults to "google" unless overridden.
     */
    @PUT("/v1/payments/")
    fun verifyPayment(@Query("product_id") productId: String,
                      @Body receipt: String,
                      @Query("provider") provider: String = "google"): Observable<Response<Void>>
}
