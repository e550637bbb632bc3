package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.galtetor.app.App
import com.getkeepsafe.core.android.api.account.SignupResponse
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The install's state a test starts from, reached the way a device and the app reach it. */
object InstalledApp {
    /** Installed with its runtime permissions granted, as `adb install -g` does, on a device with its shared storage volume. */
    fun install() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("emulated")
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    }

    /** The device reports a validated, unmetered network to every network callback the app registered. */
    fun connectNetwork() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance().also { caps ->
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED).forEach { shadowOf(caps).addCapability(it) }
        }
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities) }
    }

    /** Signs this install up through the app's own signup calls (the servers must run), then runs its splash as a signed-in user. */
    fun signUp(context: Context, email: String): SignupResponse {
        val response = AccountAuthService(App.httpClient, false, App.accountStore.accountManifests.manifestV2, context.packageName, context, App.apiClient)
            .signup(email, null, "US", 2, false).blockingGet().body()!!
        App.instance.rewriteManager.onSignup(response, null, email, false).blockingAwait()
        App.instance.rewriteManager.splashThenCheckLogin().blockingAwait()
        return response
    }
}
