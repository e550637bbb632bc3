package com.galtetor.core.analytics

import com.galtetor.app.App
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import unnamed.AnalyticsEvent
import unnamed.AnalyticsProvider
import unnamed.waitUntil

/** The dispatcher queues the periodic flush; the app's WorkManager runs AnalyticsWorker, which uploads the events the collectors hold. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsWorkerTest {

    @Test
    fun queuedFlushRunsTheWorkerThatUploadsThePendingEvents() {
        App.appConfig.trackEvent(AnalyticsEvent("worker_test", listOf(AnalyticsProvider.AMPLITUDE), false, false, false), "n" to 1)
        App.appConfig.requeueAnalyticsFlush()
        waitUntil { ShadowLog.getLogsForTag("Amplitude").any { it.msg.startsWith("event worker_test") } }
    }
}
