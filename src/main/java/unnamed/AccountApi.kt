/*
 * Builds a Retrofit client for account endpoints and exposes login, device registration and two
 * signup calls as RxJava Singles of raw Retrofit Responses. The constructor derives a separate
 * OkHttp client from the one passed in and adds a debug-only logging interceptor and an
 * always-present SigningInterceptor, so every call through `api` passes through them. The public
 * methods only reorder their arguments to match AccountService. Registration and both signup calls
 * also append the fixed platform string "android".
 */
package unnamed

import android.content.Context
import com.getkeepsafe.core.android.api.account.LoginResponse
import com.getkeepsafe.core.android.api.account.SignupResponse
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class AccountApi(signer: RequestSigner, client: OkHttpClient, appContext: Context, isDebug: Boolean) {
    private val api: AccountService

    init {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        // newBuilder leaves the caller's client unchanged, so these interceptors affect only
        // accountClient.
        val builder = client.newBuilder()

        // Application interceptors run in the order they are added, so in debug the logger is
        // outermost and records each request before the signing interceptor changes it.
        if (isDebug) {
            builder.addInterceptor(loggingInterceptor)
        }
        builder.addInterceptor(SigningInterceptor(signer, true))

        val accountClient = builder.build()

        // Retrofit tries converters in order, so Scalars handles String and primitive bodies first
        // and Gson handles everything else.
        val retrofit = Retrofit.Builder()
                .baseUrl(ServerUrlConfig.getAccountUrl(appContext, isDebug))
                .client(accountClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        api = retrofit.create(AccountService::class.java)
    }

    /**
     * country and endpointAppType swap places when forwarded, so a call to the service must not
     * assume the same order.
     */
    fun login(app: String,
              code: String,
              invite: String?,
              endpointAppType: Int,
              country: String?): Single<Response<LoginResponse>> =
            api.login(app, code, invite, country, endpointAppType)

    /**
     * Response<Void> carries no body, so callers can only check the status. deviceName moves after
     * endpointAppType when forwarded.
     */
    fun registerDevice(
            app: String,
            publicKey: String,
            deviceId: String,
            deviceName: String,
            email: String,
            lang: String?,
            endpointAppType: Int,
            buildConfigApplicationId: String): Single<Response<Void>> =
            api.registerDevice(app, publicKey, deviceId, email, buildConfigApplicationId, endpointAppType, deviceName, lang, "android")

    fun signupWithKey(
            app: String,
            key: String,
            deviceId: String,
            deviceName: String,
            email: String,
            lang: String?,
            country: String?,
            endpointAppType: Int,
            buildConfigApplicationId: String): Single<Response<SignupResponse>> =
            api.signupWithKey(app, key, deviceId, email, buildConfigApplicationId, endpointAppType, deviceName, lang, country, "android")

    fun signup(
            app: String,
            key: String,
            deviceId: String,
            deviceName: String,
            email: String,
            lang: String?,
            country: String?,
            endpointAppType: Int,
            buildConfigApplicationId: String): Single<Response<SignupResponse>> =
            api.signup(app, key, deviceId, email, buildConfigApplicationId, endpointAppType, deviceName, lang, country, "android")

    companion object
}
