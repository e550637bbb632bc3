/*
 * Wraps an ApiClient for account calls: each method waits for the manifest from
 * accountManifestSingle, gets the shared ApiClient built from that manifest's auth and calls one
 * endpoint. Upload, report and verification calls pass failures to handleApiError while still
 * delivering them to the subscriber. Results go back into the manifest's unsyncedRecord, such as
 * the public key, auth token and login stage.
 */
package unnamed

import android.annotation.SuppressLint
import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.android.api.account.BackblazeToken
import com.getkeepsafe.core.android.api.account.CouchbaseToken
import com.galtetor.app.App
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import okhttp3.OkHttpClient

class AccountApiClient(
        private val accountManifestSingle: Single<AccountManager> = App.accountStore.accountManifests.manifestSingle(),
        private val client: OkHttpClient = App.httpClient
) {
    /**
     * Built by getOrCreateApi on first use and then reused, so later calls keep the auth of the
     * first manifest seen.
     */
    private var api: ApiClient? = null

    /**
     * Sends blob through uploadData and emits the response body; a null body fails the stream
     * through the !!.
     */
    fun fetchBlob(blob: ByteArray): Observable<ByteArray> =
            accountManifestSingle.flatMapObservable { accountManifest ->
                getOrCreateApi(accountManifest).uploadData(blob)
                        .map(successOrThrowMapper())
                        .map { it.body()!! }
                        .doOnError { handleApiError(it, accountManifest) }
            }

    /**
     * Emits the RSA public key parsed as X.509 bytes from the first fetchBackup response;
     * completes empty when there is no response, the response is unsuccessful or parsing throws.
     */
    fun fetchPublicKey(): Maybe<PublicKey> =
            accountManifestSingle.flatMapMaybe { accountManifest ->
                getOrCreateApi(accountManifest).fetchBackup()
                        .firstElement()
                        .flatMap { res ->
                            if (!res.isSuccessful) {
                                return@flatMap Maybe.empty()
                            }

                            try {
                                val pair = KeyFactory.getInstance("RSA")
                                        .generatePublic(X509EncodedKeySpec(res.body()))

                                // The key is stored on the manifest before it is emitted.
                                accountManifest.unsyncedRecord.accountPublicKey = pair
                                Maybe.just(pair)
                            } catch (e: Exception) {
                                Logger.logError(e, "error retrieving the account public key")
                                Maybe.empty()
                            }
                        }
            }

    /**
     * Only the first call constructs the client; the manifest passed on later calls is ignored.
     */
    fun getOrCreateApi(accountManifest: AccountManager): ApiClient {
        if (api == null) {
            api = ApiClient(accountManifest.createAccountAuth(), client, App.instance, DebugFlags.isEnabled())
        }
        return api!!
    }

    fun requestBackblazeToken(expiration: Long?): Single<BackblazeToken> =
            accountManifestSingle.flatMap { accountManifest ->
                getOrCreateApi(accountManifest).fetchBackblazeToken(expiration)
            }

    fun requestCouchbaseToken(): Single<CouchbaseToken> =
            accountManifestSingle.flatMap { accountManifest ->
                getOrCreateApi(accountManifest).fetchCouchbaseToken()
            }

    /**
     * Only an ApiException with status 451 has an effect, reporting it and purging the verified
     * account; callers run this from doOnError, so the error still reaches the subscriber.
     */
    fun handleApiError(error: Throwable, accountManifest: AccountManager) {
        // 451: unavailable for legal reasons
        if (error is ApiException && error.statusCode == 451) {
            Logger.report(error)
            accountManifest.purgeVerifiedAccount()
        }
    }

    fun sendReason(reason: LockReason): Completable =
            accountManifestSingle.flatMapCompletable { accountManifest ->
                getOrCreateApi(accountManifest)
                        .submitReport(accountManifest.unsyncedRecord.applicationId, reason)
                        .map(successOrThrowMapper())
                        .doOnError { handleApiError(it, accountManifest) }
                        .ignoreElements()
            }

    @SuppressLint("CheckResult")
    fun authenticateWithCode(
            accessCode: String, reason: LockReason): Completable =
            accountManifestSingle.flatMapCompletable { accountManifest ->
                if (!accountManifest.isVerified) {
                    // Fails before any request when the manifest is not verified.
                    return@flatMapCompletable Completable.error(IllegalStateException("Can't call authenticateWithCode when not logged in"))
                }

                getOrCreateApi(accountManifest)
                        .requestVerification(accountManifest.unsyncedRecord.applicationId, accessCode, reason)
                        .map(successOrThrowMapper())
                        .doOnError { handleApiError(it, accountManifest) }
                        .doOnNext {
                            // For each successful response the body becomes the auth token and the
                            // stage VERIFIED; nothing is written when the request errors.
                            accountManifest.unsyncedRecord.authToken = it.body()
                            accountManifest.unsyncedRecord.localState = LoginStage.VERIFIED
                        }
                        .ignoreElements()
            }
}
