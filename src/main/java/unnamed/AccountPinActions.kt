package unnamed

import android.content.Context
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Response

/**
 * The account server's PIN calls for the lock screens, signed for the account. A PIN goes as its
 * characters joined by commas; pin type 0 is the real vault's, 1 the decoy's. The body of a
 * successful answer is the PIN's hash on the server.
 */
class AccountPinActions(client: OkHttpClient, signer: RequestSigner, appContext: Context, isDebug: Boolean) {
    private val apiClient = ApiClient(signer, client, appContext, isDebug)

    /** Stores the PIN on the server for the given vault. */
    @Suppress("UNCHECKED_CAST")
    fun submitPin(pin: String, lockType: Int, pinType: Int): Single<Response<String?>> =
        apiClient.setPin(pin, lockType, pinType) as Single<Response<String?>>

    /** Checks the PIN; the answer comes with the pin type it was checked for. */
    fun verifyPin(pin: String, lockType: Int, pinType: Int): Single<Pair<Response<String>, Int>> =
        apiClient.verifyPin(pin, lockType, pinType).map { it to pinType }
}
