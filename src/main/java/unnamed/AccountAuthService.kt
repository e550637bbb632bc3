/*
 * Wraps the account API's login and signup calls in RxJava Singles. Each response goes through
 * successOrThrowMapper, and the token and tracking_id from the body are then recorded in the
 * account manifest. After that, commonLogin fetches the common login file. Manifest writes happen
 * under accountManifest.lock, between beginUpdate and endUpdate; endUpdate sits in a finally block
 * so the update is closed even when the write throws. A null response body becomes an ApiException
 * carrying the HTTP status code, which fails the Single.
 */
package unnamed

import android.content.Context
import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.android.api.account.LoginResponse
import com.getkeepsafe.core.android.api.account.SignupResponse
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Response

class AccountAuthService(
    client: OkHttpClient,
    isDebug: Boolean,
    private val accountManifest: AccountManifest,
    private val buildConfigApplicationId: String,
    private val appContext: Context,
    private val commonLogin: CommonLogin) {
    /**
     * Built once per service from the manifest's createAccountAuth result, the shared client, the
     * context and the debug flag, so both login and signup reuse it.
     */
    private val api = AccountApi(
        accountManifest.createAccountAuth(),
        client,
        appContext,
        isDebug
    )

    /**
     * The optional callback runs after successOrThrowMapper but before the body is checked. It
     * therefore still fires when the later step fails on a null body.
     */
    fun login(code: String, endpointAppType: Int, app: String, preSetLoginCompleteDataAction: (() -> Unit)?): Single<Response<LoginResponse>> {
        return api.login(app, code, null, endpointAppType, DeviceLocation.create(appContext).resolvedCountry)
                .map(successOrThrowMapper())
                .map {
                    preSetLoginCompleteDataAction?.invoke()
                    it
                }
                .map {
                    val body = it.body() ?: throw ApiException(it.code(), "Empty body")
                    // The lock keeps beginUpdate, markVerified and endUpdate together as one unit,
                    // so no other manifest update can interleave with them.
                    synchronized(accountManifest.lock) {
                        accountManifest.beginUpdate(true, 10000)
                        try {
                            accountManifest.unsyncedRecord.markVerified(body.token, body.tracking_id)
                        } finally {
                            accountManifest.endUpdate(null)
                        }
                    }

                    // Runs after the lock is released and endUpdate has run, so the fetch sees the
                    // verified record.
                    commonLogin.fetchCommonLoginFile(appContext = appContext)

                    it
                }
    }

    /**
     * forcedLegacy picks the endpoint: false calls signupWithKey and sets rewrite to true, while
     * true calls signup and sets rewrite to false. Both calls send the same record fields, device
     * name and locale language.
     */
    fun signup(email: String, username: String?, country: String?, endpointAppType: Int, forcedLegacy: Boolean): Single<Response<SignupResponse>> {
        return (if (!forcedLegacy) {
            api.signupWithKey(
                    accountManifest.unsyncedRecord.applicationId,
                    PlatformHelper.toPem(accountManifest.unsyncedRecord.publicKey),
                    accountManifest.unsyncedRecord.deviceId,
                    DeviceInfo3.getDeviceName(appContext),
                    email,
                    appContext.resources.configuration.locale.language,
                    country,
                    endpointAppType,
                    buildConfigApplicationId
            )
                    .map {
                        // The safe call skips the flag on a null body; that null is raised as an
                        // ApiException further down the chain.
                        it.body()?.rewrite = true
                        it
                    }
        } else {
            api.signup(
                    accountManifest.unsyncedRecord.applicationId,
                    PlatformHelper.toPem(accountManifest.unsyncedRecord.publicKey),
                    accountManifest.unsyncedRecord.deviceId,
                    DeviceInfo3.getDeviceName(appContext),
                    email,
                    appContext.resources.configuration.locale.language,
                    country,
                    endpointAppType,
                    buildConfigApplicationId
            )
                    .map {
                        it.body()?.rewrite = false
                        it
                    }
        })
                .map(successOrThrowMapper())
                .map {
                    synchronized(accountManifest.lock) {
                        accountManifest.beginUpdate(true, 10000)
                        try {
                            // The body check sits inside the try, so an empty body still reaches
                            // endUpdate before the exception leaves.
                            val body = it.body() ?: throw ApiException(it.code(), "Empty body")
                            accountManifest.unsyncedRecord.markVerified( body.token, body.tracking_id)
                            accountManifest.settingsRecord.email = email
                            // A null username leaves the stored name untouched, while email is
                            // always overwritten.
                            if (username != null) {
                                accountManifest.settingsRecord.name = username
                            }
                        } finally {
                            accountManifest.endUpdate(null)
                        }
                    }

                    commonLogin.fetchCommonLoginFile(appContext = appContext)
                    it
                }
    }
}
