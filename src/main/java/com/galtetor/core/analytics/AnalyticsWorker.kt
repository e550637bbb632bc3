/*
 * A WorkManager job that flushes queued analytics events on demand, logging before and after the
 * flush.
 */
package com.galtetor.core.analytics

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import unnamed.Logger2

class AnalyticsWorker(context: Context, workerParameters: WorkerParameters) :
    BaseWorker(context, workerParameters) {

    override fun performWork(): ListenableWorker.Result {
        Logger2.log("Manually flushing pending analytics events...")
        try {
            App.appConfig.flushEvents()
        } catch (e: Throwable) {
            // Any Throwable, including errors, returns retry, so WorkManager reschedules the job
            // instead of ending it, and the done log is skipped.
            return ListenableWorker.Result.retry()
        }
        Logger2.log("Done flushing analytics events")
        return ListenableWorker.Result.success()
    }
}
