package com.galtetor.core.analytics

import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.galtetor.app.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import unnamed.AnalyticsEvent
import unnamed.AnalyticsProvider

/** The dispatcher queues the periodic flush as AnalyticsWorker, which uploads the events the collectors hold. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsWorkerTest {

    @Test
    fun queuedFlushRunsTheWorkerThatUploadsThePendingEvents() {
        App.appConfig.trackEvent(AnalyticsEvent("worker_test", listOf(AnalyticsProvider.AMPLITUDE), false, false, false), "n" to 1)
        App.appConfig.requeueAnalyticsFlush()
        val queued = WorkManager.getInstance(App.instance).getWorkInfosForUniqueWork("analytics-flush").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, queued.state)

        // WorkManager runs nothing by itself under Robolectric: its configured factory makes the worker it would run.
        val config = App.instance.workManagerConfiguration
        val params = WorkerParameters(queued.id, Data.EMPTY, queued.tags, WorkerParameters.RuntimeExtras(), 0, 0, config.executor,
            config.workerCoroutineContext, WorkManagerTaskExecutor(config.taskExecutor), config.workerFactory,
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() })
        val worker = config.workerFactory.createWorkerWithDefaultFallback(App.instance, queued.tags.single(), params) as Worker

        assertEquals(androidx.work.ListenableWorker.Result.success(), worker.doWork())
        assertTrue(ShadowLog.getLogsForTag("Amplitude").any { it.msg.startsWith("event worker_test") })
    }
}
