package com.galtetor.core.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * The app's workers run synchronously on WorkManager's background executor: each puts its work in
 * [performWork], or overrides doWork itself.
 */
abstract class BaseWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    open fun performWork(): Result = Result.failure()

    override fun doWork(): Result = performWork()
}
