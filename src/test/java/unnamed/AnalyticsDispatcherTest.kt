/*
 * Recorder is a tracker that keeps only event names and ignores every other call. The routing test
 * gives the dispatcher two recorders and a relay. It sends one event that lists one recorder's
 * provider plus a provider with no tracker, and another event that lists only the other recorder.
 * The two remaining tests start a legacy signed-up install and read the Amplitude log tag. One
 * checks a signup event and the hourly unique flush work; the other checks that authentication
 * completes without a failed-login event.
 */
package unnamed

import androidx.work.WorkManager
import com.galtetor.app.App
import com.jakewharton.rxrelay2.PublishRelay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Events reach only the providers they list; events flagged for a toast reach the debug relay too; the app's start queues their flush. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsDispatcherTest {

    /**
     * id is the provider this recorder answers to, matched against each event's provider list.
     */
    class Recorder(override val id: AnalyticsProvider) : AnalyticsTracker2 {
        val events = mutableListOf<String>()
        override fun trackEvent(event: AnalyticsEvent, properties: Map<String, Any?>?) { events += event.eventName }
        override fun trackMethodResult(method: String, successful: Boolean, errorCode: Int?, errorClass: String?, errorMessage: String?) = Unit
        override fun trackResult(successful: Boolean, errorCode: Int?, errorClass: String?, errorMessage: String?) = Unit
        override fun setProperty(property: String, value: Any) = Unit
        override fun setPropertyValues(property: String, values: Collection<String>) = Unit
        override fun incrementCounter(property: String, increment: Int) = Unit
        override fun flush() = Unit
    }

    @Test
    fun routesEachEventToItsListedProviders() {
        val firebase = Recorder(AnalyticsProvider.FIREBASE)
        val amplitude = Recorder(AnalyticsProvider.AMPLITUDE)
        val relay = PublishRelay.create<Pair<String, Map<String, Any?>?>>()
        val toasts = relay.test()
        val dispatcher = AnalyticsDispatcher(setOf(firebase, amplitude), relay)

        // APPS_FLYER has no tracker here, so only the FIREBASE recorder gets opened; the last
        // flag, true, also sends the event to the relay with its properties.
        dispatcher.trackEvent(AnalyticsEvent("opened", listOf(AnalyticsProvider.FIREBASE, AnalyticsProvider.APPS_FLYER), false, false, true), "from" to "test")
        // trackEventSimple sends no properties, and its last flag is false, so the relay ends with
        // a single value.
        dispatcher.trackEventSimple(AnalyticsEvent("closed", listOf(AnalyticsProvider.AMPLITUDE), false, false, false))

        assertEquals(listOf("opened"), firebase.events)
        assertEquals(listOf("closed"), amplitude.events)
        toasts.assertValue("opened" to mapOf("from" to "test"))
    }

    /** The app's start queues the hourly flush: on a fresh signed-up install it sends the events the signup tracked. */
    @Test
    fun theStartQueuesTheHourlyFlush() = SignedUpInstall(RuntimeEnvironment.getApplication(), legacy = true).use {
        // Waits for a logged event line that starts with the boot-flag event and its SIGNUP
        // source.
        waitUntil { ShadowLog.getLogsForTag("Amplitude").any { it.msg.startsWith("event SYS_BOOT_FLAG_SET {\"source\":\"SIGNUP\"") } }
        // single() fails unless exactly one work info exists under the unique name.
        val flush = WorkManager.getInstance(App.instance).getWorkInfosForUniqueWork("analytics-flush").get().single()
        // 3,600,000 ms is one hour.
        assertEquals(3_600_000L, flush.periodicityInfo!!.repeatIntervalMillis)
    }

    /** A sign-up that goes through reports its authentication, and no failed login. */
    @Test
    fun aSignUpIsNotReportedAsAFailedLogin() = SignedUpInstall(RuntimeEnvironment.getApplication(), legacy = true).use {
        // Takes the second space-separated word of each log message as the event name.
        val events = { ShadowLog.getLogsForTag("Amplitude").map { it.msg.split(" ")[1] } }
        waitUntil { "AUTHENTICATION_COMPLETE" in events() }
        assertFalse("LOGIN_FAILED" in events())
    }
}
