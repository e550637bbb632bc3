package unnamed

import android.content.Context
import com.galtetor.app.App
import com.getkeepsafe.core.android.api.LoginResponseException
import com.getkeepsafe.core.android.api.account.LoginResponse
import io.reactivex.Single
import okhttp3.OkHttpClient

/** Logs this install in to the account with the access code mailed to it; the body is the response. */
class LoginService(
    private val okHttpClient: OkHttpClient,
    private val accountManifest: Single<AccountManager2>,
    private val initializer: Context,
    private val isDebug: Boolean
) {
    fun login(code: String, endpointAppType: Int, referrer: String): Single<LoginResponse> =
        accountManifest.flatMap { manifest ->
            AccountAuthService(okHttpClient, isDebug, manifest, referrer, initializer, App.apiClient)
                .login(code, endpointAppType, manifest.unsyncedRecord.applicationId, null)
                .map { it.body() ?: throw LoginResponseException(null) }
        }
}
