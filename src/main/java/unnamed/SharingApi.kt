/*
 * Album-sharing calls: each public method wraps one Retrofit endpoint in a defer, so no request is
 * made and nothing is built until something subscribes. All methods share one lazily built
 * Retrofit instance. Its OkHttp client is a copy of the injected client with a signing interceptor
 * added, so the injected client itself is left without it. Responses typed as String are read as
 * plain text. The other responses are parsed from JSON into the ErrorCodeSets types.
 */
package unnamed

import com.galtetor.app.App
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The shared-album calls of the account API: invites, joining, members and the album's chat and
 * collaboration modes. Requests are signed with the account's key; the client is built on first
 * use, on the thread that subscribes.
 */
class SharingApi(client: OkHttpClient, account: Single<AccountManager2>) {

    /**
     * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path the base URL carries.
     */
    private interface Endpoints {
        /**
         * The reusable flag travels as a query parameter, not a body, for example POST
         * /photos/albums/abc/invites/?reusable=true.
         */
        @POST("/photos/albums/{album_id}/invites/")
        fun createInvite(@Path("album_id") albumId: String, @Query("reusable") reusable: Boolean): Single<ErrorCodeSets.InviteCodeResponse>

        @GET("/photos/albums/{album_id}/invites/")
        fun fetchInvites(@Path("album_id") albumId: String): Single<List<ErrorCodeSets.InviteCodeResponse>>

        @DELETE("/photos/albums/{album_id}/invites/{code}/")
        fun deleteInvite(@Path("album_id") albumId: String, @Path("code") code: String): Completable

        @POST("/photos/albums/invite/{code}/")
        fun join(@Path("code") code: String): Single<ErrorCodeSets.JoinResponse>

        @GET("/photos/albums/{album_id}/chat_mode/")
        fun fetchChatMode(@Path("album_id") albumId: String): Single<ErrorCodeSets.ChatModeResponse>

        /**
         * The mode integer is sent as the chat_mode query value exactly as given; nothing here
         * checks its range.
         */
        @PUT("/photos/albums/{album_id}/chat_mode/")
        fun setChatMode(@Path("album_id") albumId: String, @Query("chat_mode") mode: Int): Single<ErrorCodeSets.ChatModeResponse>

        @GET("/photos/albums/{album_id}/collaboration_mode/")
        fun fetchCollaborationMode(@Path("album_id") albumId: String): Single<ErrorCodeSets.CollaborationResponse>

        @PUT("/photos/albums/{album_id}/collaboration_mode/")
        fun setCollaborationMode(@Path("album_id") albumId: String, @Query("collaboration_mode") mode: Int): Single<ErrorCodeSets.CollaborationResponse>

        /**
         * The String result is the raw response body, taken as text by the scalars converter
         * rather than parsed as JSON.
         */
        @DELETE("/photos/albums/{album_id}/members/{tracking_id}/")
        fun kickAlbumMember(@Path("album_id") albumId: String, @Path("tracking_id") trackingId: String): Single<String>

        /**
         * Leaving uses the members path without a tracking id, while kicking adds the member's id
         * as the last segment.
         */
        @DELETE("/photos/albums/{album_id}/members/")
        fun leaveSharedAlbum(@Path("album_id") albumId: String): Single<String>

        @DELETE("/photos/albums/{album_id}/")
        fun stopSharingAlbum(@Path("album_id") albumId: String): Single<String>
    }

    /**
     * The initializer runs at the first subscription of any call, on that subscriber's thread,
     * because every call reaches endpoints inside a defer. blockingGet holds that thread until the
     * account is ready. If the account Single fails, the exception surfaces as that call's error.
     * The lazy stays unset, so the next call tries again. The base URL and the staging flag are
     * read only once, so later changes to them are not picked up.
     */
    private val endpoints by lazy {
        // Scalars is registered before Gson so String-typed responses are taken verbatim. In the
        // reverse order, Gson would try to parse those bodies as JSON.
        Retrofit.Builder()
            .baseUrl(ServerUrlConfig.getAccountUrl(App.instance, DebugFlags.isStaging()))
            .client(client.newBuilder().addInterceptor(SigningInterceptor(account.blockingGet().createAccountAuth())).build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Endpoints::class.java)
    }

    /**
     * Each subscription makes a new Retrofit call, so a retry or a second subscriber sends the
     * request again.
     */
    fun createInvite(albumId: String, reusable: Boolean) = Single.defer { endpoints.createInvite(albumId, reusable) }
    fun fetchInvites(albumId: String) = Single.defer { endpoints.fetchInvites(albumId) }
    /**
     * Completes on a successful response and ignores the body.
     */
    fun deleteInvite(albumId: String, code: String): Completable = Completable.defer { endpoints.deleteInvite(albumId, code) }
    fun join(code: String) = Single.defer { endpoints.join(code) }
    fun fetchChatMode(albumId: String) = Single.defer { endpoints.fetchChatMode(albumId) }
    fun setChatMode(albumId: String, mode: Int) = Single.defer { endpoints.setChatMode(albumId, mode) }
    fun fetchCollaborationMode(albumId: String) = Single.defer { endpoints.fetchCollaborationMode(albumId) }
    fun setCollaborationMode(albumId: String, mode: Int) = Single.defer { endpoints.setCollaborationMode(albumId, mode) }
    fun kickAlbumMember(albumId: String, trackingId: String) = Single.defer { endpoints.kickAlbumMember(albumId, trackingId) }
    fun leaveSharedAlbum(albumId: String) = Single.defer { endpoints.leaveSharedAlbum(albumId) }
    fun stopSharingAlbum(albumId: String) = Single.defer { endpoints.stopSharingAlbum(albumId) }
}
