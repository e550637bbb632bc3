/*
 * Sends the store's install-referrer broadcast with a URL-encoded referrer and checks what the
 * receiver records. The utm source, medium and term become properties of an INSTALL_REFERRER
 * event, and for a sharing invite the decoded term is kept as the unsynced invitation code. Each
 * test subscribes to the analytics stream before the broadcast, then idles the main looper to
 * deliver it.
 */
package com.galtetor.app.attribution

import android.content.Intent
import android.os.Looper
import com.galtetor.app.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The store's install-referrer broadcast is tracked, and a sharing invite's code is kept for the signup. */
@RunWith(RobolectricTestRunner::class)
class InstallReferrerReceiverTest {

    @Test
    fun sharingInviteReferrerKeepsTheInviteCodeAndIsTracked() {
        val context = RuntimeEnvironment.getApplication()
        // Subscribed before the broadcast so the event lands in values().
        val events = App.accountStore.getAnalyticsTracker().test()

        context.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER")
            .putExtra("referrer", "utm_source=sharing_invite&utm_medium=link&utm_term=AB%2012"))
        shadowOf(Looper.getMainLooper()).idle()

        // %20 decodes to a space, so AB%2012 is kept as AB 12.
        assertEquals("AB 12", App.accountStore.accountManifests.manifestV2Single().blockingGet().unsyncedRecord.invitationCode)
        val props = events.values().single { it.first == "INSTALL_REFERRER" }.second
        assertEquals(listOf("sharing_invite", "link", "AB 12"), listOf(props!!["source"], props["medium"], props["terms"]))
        // Ends the subscription so it does not outlive the test.
        events.dispose()
    }

    @Test
    fun referrerWithALonePercentSignIsTrackedAsSent() {
        val events = App.accountStore.getAnalyticsTracker().test()

        RuntimeEnvironment.getApplication().sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER")
            .putExtra("referrer", "utm_source=newsletter&utm_medium=email&utm_term=100%"))
        shadowOf(Looper.getMainLooper()).idle()

        val props = events.values().single { it.first == "INSTALL_REFERRER" }.second
        // A lone % is not a valid escape; the expected term keeps it exactly as sent.
        assertEquals(listOf("newsletter", "email", "100%"), listOf(props!!["source"], props["medium"], props["terms"]))
        events.dispose()
    }
}
