/*
 * Builds two Retrofit services that share one OkHttp client derived from the injected one, with
 * request signing always added and basic logging added only in debug builds. Both services use the
 * account base URL that ServerUrlConfig picks from the context and the debug flag. The services
 * are created once in init, and each public method forwards to one of them. Along the way a method
 * may unwrap a LockReason to its reason field, add a fixed platform value, or pair the reply with
 * the pin type it was sent with.
 */
package unnamed

import android.content.Context
import com.getkeepsafe.core.android.api.account.BackblazeToken
import com.getkeepsafe.core.android.api.account.CouchbaseToken
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiClient(
  signer: RequestSigner,
  client: OkHttpClient,
  appContext: Context,
  isDebug: Boolean
) {
  val api: ApiService

  val tokenApi: AccountTokenApi

  init {
    // newBuilder keeps the injected client's settings. Signing is added before logging, so in
    // debug builds the logging interceptor sits inside the signing one in the chain.
    val builder = client.newBuilder()
        .addInterceptor(SigningInterceptor(signer))

    val logging = HttpLoggingInterceptor()
    logging.level = HttpLoggingInterceptor.Level.BASIC
    // Request logging is only attached in debug builds
    if (isDebug) {
      builder.addInterceptor(logging)
    }

    val signingClient = builder.build()

    // Retrofit uses the first converter factory that accepts a type, so Scalars handles plain
    // String bodies before the MessagePack and JSON converters are consulted.
    api = Retrofit.Builder()
        .baseUrl(ServerUrlConfig.getAccountUrl(appContext, isDebug))
        .client(signingClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(MessagePackConverterFactory())
        .addConverterFactory(GsonConverterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    // This service shares the signing client and base URL but converts bodies only with Gson.
    tokenApi = Retrofit.Builder()
        .baseUrl(ServerUrlConfig.getAccountUrl(appContext, isDebug))
        .client(signingClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AccountTokenApi::class.java)
  }

  fun requestVerification(
      app: String, code: String, reason: LockReason): Observable<Response<String>> {
    // Only the reason field of the LockReason is sent.
    return api.requestVerification(app, code, reason.reason)
  }

  fun uploadData(data: ByteArray): Observable<Response<ByteArray>> = api.uploadData(data)

  fun fetchBackblazeToken(expiration: Long?): Single<BackblazeToken> =
      tokenApi.fetchBackblazeToken(expiration)

  fun fetchCouchbaseToken(): Single<CouchbaseToken> = tokenApi.fetchCouchbaseToken()

  fun fetchBackup(): Observable<Response<ByteArray>> = api.fetchBackup()

  fun submitReport(app: String, reason: LockReason): Observable<Response<Void>> {
    // The platform value is fixed to "android" for every report.
    return api.submitReport(app, reason.reason, "android")
  }

  fun submitPin(pin: String, lockType: Int, pinType: Int): Single<Response<String?>> {
    return this.api.setPin(pin, lockType, pinType)
  }

  /** The server's answer with the pin type it was checked as (0 real, 1 fake). */
  fun verifyPin(pin: String, lockType: Int, pinType: Int): Single<Pair<Response<String>, Int>> {
    // Pairing the reply with the pinType that was passed in tells the caller which check produced
    // this answer.
    return this.api.verifyPin(pin, lockType, pinType).map { it to pinType }
  }
}
