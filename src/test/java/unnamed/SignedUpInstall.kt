package unnamed

import android.content.Context
import com.galtetor.app.App
import java.util.concurrent.TimeUnit

/**
 * A fresh install signed up through the app's signup call against the server stand-ins, then started as the
 * front door starts a signed-up user (onSignup, onSplashLoggedIn, then the splash). Close it to stop the servers.
 */
fun signUpAndStart(context: Context, email: String): LocalServers {
    val servers = LocalServers(context)
    val body = AccountAuthService(App.httpClient, false, App.settings.core.accountManifests.manifestV2, "com.example.morpheus", context, App.apiClient)
        .signup(email, null, "US", 2, false).blockingGet().body()!!
    App.instance.rewriteManager.onSignup(body, null, email, false).blockingAwait()
    App.instance.rewriteManager.onSplashLoggedIn().blockingAwait()
    App.instance.rewriteManager.splashThenCheckLogin().blockingAwait(20, TimeUnit.SECONDS)
    return servers
}
