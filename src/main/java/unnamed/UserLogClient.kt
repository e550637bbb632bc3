package unnamed

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Обеспечивает связь с сервером.
 *
 * @param client OkHttp клиент, на основе которого библиотека построит конечный.
 * @param signer Подписывает запросы.
 * @param baseSyncIrl Корневой адрес синхронизации на который будут отправляться запросы.
 * @param isDebug Включает или выключает логгер запросов.
 */
open class UserLogClient constructor(
        client: OkHttpClient,
        signer: RequestSigner,
        baseSyncIrl: String,
        isDebug: Boolean = false) {

    private val service: UserLogService

    init {
        // Building final configured client.
        val configured =
                client.newBuilder().apply {
                    addInterceptor(UserAgentInterceptor())
                    addInterceptor(SigningInterceptor(signer))

                    if (isDebug) {
                        val loggingInterceptor = HttpLoggingInterceptor()
                                .setLevel(HttpLoggingInterceptor.Level.BASIC)

                        addInterceptor(loggingInterceptor)
                    }

                }.build()

        // Creating service.
        service = Retrofit.Builder()
                .baseUrl(baseSyncIrl)
                .client(configured)
                .addConverterFactory(MessagePackConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(UserLogService::class.java)
    }

    /**
     * Отправка запроса на добавление записи в историю событий пользователя.
     *
     * @param pin PIN-код пользователя.
     * @param body Данные записи.
     * @see UserLogService.postUserLog
     */
    fun postUserLog(pin: String?,
                    body: ByteArray,
                    manifestVersion: Long): Observable<Response<ByteArray>> =
            service.postUserLog(pin, body, manifestVersion)

    private interface UserLogService {

        @POST("/v1/userlog/")
        fun postUserLog(
                @Query("pin")
                pin: String?,

                @Body
                body: ByteArray,

                @Header("X-Manifest-Version")
                manifestVersion: Long
        ): Observable<Response<ByteArray>>

    }

    companion object
}
