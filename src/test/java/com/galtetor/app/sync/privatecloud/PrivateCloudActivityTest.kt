/*
 * Signs up a fresh account against local servers, then opens PrivateCloudActivity from its own
 * intent. It checks that the account status text shows the basic tier. The servers are up only
 * inside use, for the signup; the activity is built after they close.
 */
package com.galtetor.app.sync.privatecloud

import android.os.Looper
import android.widget.TextView
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.getkeepsafe.morpheus.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AccountAuthService
import unnamed.LocalServers
import unnamed.grantPermissions

/** The legacy private-cloud screen, opened the way the settings open it. */
@RunWith(RobolectricTestRunner::class)
class PrivateCloudActivityTest {

    @Test
    fun opensAndShowsTheFreeTierOfAFreshInstall() {
        val context = RuntimeEnvironment.getApplication()
        // Storage permission is granted before any app code runs.
        grantPermissions(storage = true)
        LocalServers(context).use {
            AccountAuthService(App.httpClient, false, App.accountStore.accountManifests.manifestV2, context.packageName, context, App.apiClient)
                .signup("pat@example.com", null, "US", 2, true).blockingGet()
        }
        // Force unlock is requested before the activity is built.
        PrivateActivity.requestForceUnlock()
        val activity = Robolectric.buildActivity(PrivateCloudActivity::class.java, PrivateCloudActivity.createIntent(context)).setup().get()
        val status = activity.findViewById<TextView>(R.id.account_status)
        // Up to 100 rounds of a 50 ms sleep plus a main-looper idle, about five seconds in all,
        // stopping once the status text is filled. The loop itself never fails; the assert below
        // does.
        repeat(100) { if (status.text.isEmpty()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }

        assertEquals(context.getString(R.string.tier_basic), status.text.toString())
    }
}
