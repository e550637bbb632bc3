package com.galtetor.core.analytics

import android.view.View
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvNoStoragePermissionActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.getkeepsafe.morpheus.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.LocalServers
import unnamed.grantPermissions
import unnamed.waitUntil

/**
 * The start with storage (here once the user grants it) queues the analytics flush; the app's WorkManager runs
 * AnalyticsWorker, which uploads the events the collectors hold.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun grantingStorageAtTheStartFlushesTheEventsTrackedSoFar() = LocalServers(app).use {
        val door = Screens.open(FrontDoorActivity::class.java, FrontDoorActivity.createIntent(app))
        val ask = Screens.open(PvNoStoragePermissionActivity::class.java, Screens.next(door)!!)
        ask.findViewById<View>(R.id.grantButton).performClick()
        // The user allows it in the system's dialog.
        val asked = shadowOf(ask).lastRequestedPermission
        grantPermissions()
        ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))

        waitUntil { ShadowLog.getLogsForTag("Amplitude").any { it.msg.startsWith("event DISK_PERMISSION_ACCEPT") } }
    }
}
