package unnamed

import android.app.Service
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import com.galtetor.app.App
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * An install (rewrite, or [legacy] storage) signed up through the app's own signup call against the server stand-ins and started as the front
 * door starts a signed-up user (onSignup, then the front door's splash and login check), with the permissions granted at install and
 * the device's shared storage.
 */
class SignedUpInstall(private val context: Context, legacy: Boolean = false, email: String = "me@example.com") : AutoCloseable {
    val servers = LocalServers(context)

    init {
        ShadowEnvironment.addExternalDir("emulated/0")
        val body = AccountAuthService(App.httpClient, false, App.settings.core.accountManifests.manifestV2,
            "com.example.morpheus", context, App.apiClient).signup(email, null, "US", 2, legacy).blockingGet().body()!!
        App.instance.rewriteManager.onSignup(body, null, email, false).blockingAwait()
        App.instance.rewriteManager.splashThenCheckLogin().blockingAwait()
        val requested = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(App.instance).grantPermissions(*requested!!)
    }

    /** Runs the services the app started, as the activity manager would. */
    fun runStartedServices() {
        while (true) {
            val intent = shadowOf(App.instance).nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
        }
    }

    /** A small picture as a camera or a web page gives it. */
    fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    override fun close() = servers.close()
}

/** Lets the main looper and the app's io threads run until [check] holds. */
fun waitUntil(check: () -> Boolean) {
    repeat(400) {
        if (check()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    assertTrue(check())
}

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
