package unnamed

import com.getkeepsafe.core.android.api.account.LoginResponse
import com.getkeepsafe.core.android.api.account.SignupResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The account server's login, device and signup endpoints that AccountApi calls. */
interface AccountService {
    /** Logs in with the access code sent by email; the body holds the account's token. */
    @FormUrlEncoded
    @POST("/v1/login/")
    fun login(
        @Field("app") app: String,
        @Field("code") code: String,
        @Field("invite") invite: String?,
        @Field("country") country: String?,
        @Field("app_type") endpointAppType: Int
    ): Single<Response<LoginResponse>>

    /** Registers this install's key for an email, and has the server email it an access code. */
    @FormUrlEncoded
    @POST("/v1/account/device/")
    fun registerDevice(
        @Field("app") app: String,
        @Field("public_key") publicKey: String,
        @Field("device_id") deviceId: String,
        @Field("email") email: String,
        @Field("package") buildConfigApplicationId: String,
        @Field("app_type") endpointAppType: Int,
        @Field("device_name") deviceName: String,
        @Field("lang") lang: String?,
        @Field("platform") platform: String
    ): Single<Response<Void>>

    /** Creates an account whose install signs with the given key. */
    @FormUrlEncoded
    @POST("/v1/signup/key/")
    fun signupWithKey(
        @Field("app") app: String,
        @Field("key") key: String,
        @Field("device_id") deviceId: String,
        @Field("email") email: String,
        @Field("package") buildConfigApplicationId: String,
        @Field("app_type") endpointAppType: Int,
        @Field("device_name") deviceName: String,
        @Field("lang") lang: String?,
        @Field("country") country: String?,
        @Field("platform") platform: String
    ): Single<Response<SignupResponse>>

    /** Creates an account for the legacy storage. */
    @FormUrlEncoded
    @POST("/v1/signup/")
    fun signup(
        @Field("app") app: String,
        @Field("key") key: String,
        @Field("device_id") deviceId: String,
        @Field("email") email: String,
        @Field("package") buildConfigApplicationId: String,
        @Field("app_type") endpointAppType: Int,
        @Field("device_name") deviceName: String,
        @Field("lang") lang: String?,
        @Field("country") country: String?,
        @Field("platform") platform: String
    ): Single<Response<SignupResponse>>
}
