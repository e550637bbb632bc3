package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import com.galtetor.app.App
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (and its clock) until [check] holds, for up to about ten seconds. */
fun awaitOnMain(check: () -> Boolean) {
    var rounds = 0
    while (!check() && rounds++ < 500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    if (!check()) Thread.getAllStackTraces().filterKeys { it.name.startsWith("Rx") }.forEach { (t, s) ->
        System.err.println("${t.name}:\n  " + s.take(12).joinToString("\n  "))
    }
    assertTrue(check())
}

/**
 * Starts the app, then signs this install up as the signup screen does (SignupPresenter): the account API, then the app's signup
 * flow, which opens the vault's databases ([legacy]: an account of the legacy vault). The install's permissions are granted, as `adb install -g` does.
 */
fun signUpApp(context: Context, email: String, legacy: Boolean = false) {
    startApp()
    val body = AccountAuthService(App.httpClient, false, App.accountStore.accountManifests.manifestV2, "com.example.morpheus", context, App.apiClient)
        .signup(email, null, "US", 2, legacy).blockingGet().body()!!
    val flow = App.rewrite.onSignup(body, null, email, false).subscribeOn(SchedulerProvider.io()).test()
    awaitOnMain { flow.isTerminated }
    flow.errors().forEach { it.printStackTrace() }
    val requested = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
    shadowOf(context as android.app.Application).grantPermissions(*requested!!)
}

/** Runs the start the front door runs (FrontDoorRouter): the splash, then the logged-in start when an account is there. */
fun startApp() {
    val start = App.rewrite.splashThenCheckLogin().subscribeOn(SchedulerProvider.io()).test()
    awaitOnMain { start.isTerminated }
    start.errors().forEach { it.printStackTrace() }
}
