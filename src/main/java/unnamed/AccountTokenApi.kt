/*
 * Declares Retrofit GET endpoints that fetch account Couchbase and Backblaze tokens, each
 * delivered as a single RxJava result.
 */
package unnamed

import com.getkeepsafe.core.android.api.account.BackblazeToken
import com.getkeepsafe.core.android.api.account.CouchbaseToken
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface AccountTokenApi {
    @GET("/v4/account/tokens/couchbase/")
    fun fetchCouchbaseToken(): Single<CouchbaseToken>

    /**
     * A null expiration leaves expire_in_seconds out of the request.
     */
    @GET("/v4_1/account/tokens/backblaze/")
    fun fetchBackblazeToken(
        @Query("expire_in_seconds") expiration: Long?
    ): Single<BackblazeToken>
}
