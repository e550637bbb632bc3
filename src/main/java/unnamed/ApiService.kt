package unnamed

import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The account server's PIN, access-code and key endpoints that ApiClient calls. Byte bodies go
 * through MessagePackConverterFactory; strings through the scalars converter.
 */
interface ApiService {
    /** Checks an access code sent by email; the body is the account token. */
    @FormUrlEncoded
    @POST("/v1/account/access_code/verify/")
    fun requestVerification(
        @Field("app") app: String,
        @Field("code") code: String,
        @Field("reason") reason: String
    ): Observable<Response<String>>

    /** Sends an enciphered key blob; the body is the deciphered blob. */
    @POST("/v1/account/key/")
    fun uploadData(@Body data: ByteArray): Observable<Response<ByteArray>>

    /** The account's public key (X.509 encoded). */
    @GET("/v1/account/key/")
    fun fetchBackup(): Observable<Response<ByteArray>>

    /** Asks the server to email an access code for the given reason. */
    @FormUrlEncoded
    @POST("/v1/account/access_code/")
    fun submitReport(
        @Field("app") app: String,
        @Field("reason") reason: String,
        @Field("platform") platform: String
    ): Observable<Response<Void>>

    /** Stores a PIN (digits joined by commas); the body is its hash on the server. */
    @FormUrlEncoded
    @POST("/v1/account/pin/")
    fun setPin(
        @Field("pin") pin: String,
        @Field("lock_type") lockType: Int,
        @Field("pin_type") pinType: Int
    ): Single<Response<String?>>

    /** Checks a PIN against the stored one; the body is its hash when it matches. */
    @FormUrlEncoded
    @POST("/v1/account/pin/verify/")
    fun verifyPin(
        @Field("pin") pin: String,
        @Field("lock_type") lockType: Int,
        @Field("pin_type") pinType: Int
    ): Single<Response<String>>
}
