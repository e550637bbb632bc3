/*
 * Points the app's config at a local switchboard server, then feeds install referrers to one
 * PurchaseTracker and checks two things for each: which REACTIVATION_ analytics event it emits,
 * and whether its campaign reaches the account's unsynced record. The paywall feature is replaced
 * partway through, so the same mail referrer is judged first against a config with only a default
 * offer and then against one with a reactivation_campaign offer.
 */
package unnamed

import android.os.Looper
import com.galtetor.app.App
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.SwitchboardServer

/** An install referrer's campaign is kept for the paywall only when the remote paywall has a campaign offer. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTrackerTest {

    @Test
    fun campaignIsKeptOnlyWhenThePaywallHasACampaignOffer() = SwitchboardServer().use { server ->
        server.setFeature("photos", "paywall-config", true, """{"default": {"variant": "calm", "offerings": [{"product": "premium"}]}}""", emptyMap())
        App.requestConfig.saveConfig("""{"config-server-override": "${server.url()}"}""")
        val events = App.accountStore.getAnalyticsTracker().map { it.first }
        val record = App.accountStore.accountManifests.manifestV2.unsyncedRecord
        val tracker = PurchaseTracker(App.accountStore.accountManifests, App.requestConfig, App.appConfig)
        fun handle(details: InstallReferrerDetails, expected: String) {
            // Subscribing before handleReferrer lets an event emitted during that call be caught;
            // firstOrError takes only the first REACTIVATION_ event, so each handle call checks
            // exactly one.
            val next = events.filter { it.startsWith("REACTIVATION_") }.firstOrError().toFuture()
            tracker.handleReferrer(details)
            val end = System.currentTimeMillis() + 10_000
            // Drains the Robolectric main looper on each pass, for up to 10 seconds, so work
            // posted there can run; if nothing arrived, the zero-timeout get below fails the test.
            while (!next.isDone && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertEquals(expected, next.get(0, TimeUnit.SECONDS))
        }

        handle(InstallReferrerDetails("google-play", "organic", "none", "none"), "REACTIVATION_INSTALL_REFERRER_IGNORED")
        // A non-organic referrer with campaign "spring", judged while the paywall has only a
        // default offer, yields the no-context event and leaves the campaign unset.
        handle(InstallReferrerDetails("mail", "email", "none", "spring"), "REACTIVATION_SWITCHBOARD_NO_CONTEXT")
        assertNull(record.reactivationCampaign)

        server.setFeature("photos", "paywall-config", true, """{"reactivation_campaign": {"variant": "shield", "offerings": [{"product": "premium"}]}}""", emptyMap())
        handle(InstallReferrerDetails("mail", "email", "none", "spring"), "REACTIVATION_INSTALL_REFERRER_CAPTURED")
        assertEquals("spring", record.reactivationCampaign)
    }
}
