/*
 * Builds the local account, storage, files, switchboard and sync gateway servers, and writes their
 * URLs into ServerUrlConfig's debug overrides so the app's clients reach them. signUp creates an
 * account through the app's own AccountApi with a fresh RSA key pair. close turns debug mode off
 * and closes every server, so one instance serves one test.
 */
package unnamed

import android.content.Context
import com.getkeepsafe.core.android.api.account.SignupResponse
import java.security.KeyPair
import java.security.KeyPairGenerator
import okhttp3.OkHttpClient
import server.AccountServer
import server.FilesServer
import server.StorageServer
import server.SwitchboardServer
import server.SyncGatewayServer

/** Starts the server stand-ins (stubs/server) on localhost and points the app's debug URL settings at them. */
class LocalServers(context: Context) : AutoCloseable {
    /**
     * The servers are built in dependency order: each one is handed the servers it calls, and so
     * it must come after them.
     */
    val syncGateway = SyncGatewayServer()
    val accounts = AccountServer(syncGateway)
    val storage = StorageServer(accounts)
    val files = FilesServer(accounts, storage)
    val switchboard = SwitchboardServer()

    init {
        ServerUrlConfig.debugEnabled = true
        ServerUrlConfig.setAccountUrlOverride(accounts.url(), context, true)
        ServerUrlConfig.setFilesUrlOverride(files.url(), context, true)
        ServerUrlConfig.setLegacyFilesUploadUrlOverride(files.url(), context, true)
        ServerUrlConfig.setStorageUrlOverride(storage.url(), context, true)
        ServerUrlConfig.setCouchbaseUrlOverride(syncGateway.url().replace("http", "ws") + "/photovault", context, true)
    }

    /** An install signed up through the app's AccountApi (a [legacy] account: its older signup); its signer carries the account's token. */
    fun signUp(context: Context, email: String, app: String = "app-$email", legacy: Boolean = false): Pair<RequestSigner, SignupResponse> {
        // A new key pair for each sign-up: the public key goes to the server as PEM, and the
        // private key signs every later request.
        val keys = newKeys()
        var token: String? = null
        // The lambdas are read on each request, so the signer can be built before the account's
        // token exists.
        val signer = RequestSigner({ app }, { keys.private }, { token })
        val api = AccountApi(signer, OkHttpClient(), context, false)
        // Both signup functions take the same nine arguments, so picking one of the two references
        // is enough to switch the flow.
        val body = (if (legacy) api::signup else api::signupWithKey)
            .invoke(app, PlatformHelper.toPem(keys.public), "device-$app", "Phone", email, "en", "US", 2, context.packageName)
            .blockingGet().body()!!
        // Until this assignment the token lambda yields null, so the signup call itself goes out
        // without one; every request after it carries the token.
        token = body.token
        return signer to body
    }

    /**
     * A new 2048-bit RSA pair on each call, not cached.
     */
    fun newKeys(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /**
     * Debug mode is switched off before the servers shut down, and every server is closed,
     * including the switchboard, which nothing here configures.
     */
    override fun close() {
        ServerUrlConfig.debugEnabled = false
        listOf(accounts, files, storage, switchboard, syncGateway).forEach { it.close() }
    }
}
