package com.galtetor.core.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/** The app's workers run synchronously on WorkManager's background executor. */
abstract class BaseWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams)
