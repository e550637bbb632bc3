/*
 * Runs one browser download as WorkManager work that is unique per download id. enqueue puts the
 * download and task ids into the input data. doWork reads them, looks up the task through the
 * app's browser download coordinator, runs it and passes the result to the coordinator. The
 * running task is kept in a field so that onStopped can cancel it. A stop seen before or after
 * execution ends the work without reporting any result.
 */
package com.galtetor.core.rewrite.importexport.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.galtetor.app.App
import com.galtetor.core.worker.BaseRxWorker

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.util.concurrent.TimeUnit

import unnamed.ActionBarStringResIds
import unnamed.ApiLevels
import unnamed.AppLog
import unnamed.BrowserDownloadFailed
import unnamed.BrowserDownloadRetryableFailure
import unnamed.BrowserDownloadTask
import unnamed.ColorResIds
import unnamed.ColorResolver
import unnamed.DisplayUtils
import unnamed.StringResIds

class BrowserDownloadWorker(
    appContext: Context, workerParams: WorkerParameters
) : BaseRxWorker(appContext, workerParams) {

    @Volatile
    private var downloadTask: BrowserDownloadTask? = null

    override fun onStopped() {
        // Does nothing if the stop comes before a task is stored; the isStopped check in doWork
        // handles that case.
        downloadTask?.cancel()
    }

    override fun getForegroundInfo(): Single<ForegroundInfo> =
        Single.fromCallable { createForegroundInfo(this) }

    override fun doWork(emitter: SingleEmitter<Result>) {
        // Both ids are required. A missing or blank id fails the work for good, with no retry.
        val downloadId = inputData.getString(KEY_DOWNLOAD_ID)
        val taskId = inputData.getString(KEY_TASK_ID)
        if (downloadId.isNullOrBlank() || taskId.isNullOrBlank()) {
            AppLog.warn("BrowserDownloadWorker missing input data: downloadId=$downloadId taskId=$taskId")
            emitter.onSuccess(Result.failure())
            return
        }
        val coordinator = App.component().browserDownloads()
        val task = coordinator.findTask(taskId)
        // A task that can no longer be found ends as success, so WorkManager does not retry it.
        if (task == null) {
            AppLog.debug("BrowserDownloadWorker $taskId not found in repository, treating as completed")
            emitter.onSuccess(Result.success())
            return
        }
        downloadTask = task
        // A stop can arrive before the field above is set, while onStopped still sees null.
        // Checking here cancels the task in that case.
        if (isStopped) {
            task.cancel()
            emitter.onSuccess(Result.success())
            return
        }
        // execute returns the task's outcome directly, so this worker waits for the whole
        // download.
        val result = task.execute()
        // If the work was stopped during execution, the result is dropped and the coordinator is
        // not told.
        if (isStopped) {
            emitter.onSuccess(Result.success())
            return
        }
        when (result) {
            is BrowserDownloadRetryableFailure -> {
                // runAttemptCount starts at 0. Counts 0 and 1 give 1 and 2, which are below 3 and
                // retry. Count 2 gives 3, which is final.
                if (runAttemptCount + 1 < 3) {
                    // Retried with the backoff set in enqueue(); the third failed attempt is final.
                    emitter.onSuccess(Result.retry())
                    return
                }
                // The attempt number is 1-based; for example, it is 3 on the last try.
                val failed = BrowserDownloadFailed(
                    task.id(),
                    result.reason(),
                    result.message(),
                    runAttemptCount + 1
                )
                // The final failure goes through the coordinator, and the work itself reports
                // success so that WorkManager stops retrying.
                coordinator.complete(task, failed)
                emitter.onSuccess(Result.success())
            }
            else -> {
                coordinator.complete(task, result)
                emitter.onSuccess(Result.success())
            }
        }
    }

    private fun ensureNotificationChannel(context: Context) {
        // On API levels without notification channels, no channel is needed.
        if (!ApiLevels.hasNotificationChannels()) return
        val channelName =
            "${context.getString(StringResIds.channelNameFirst)} / ${context.getString(StringResIds.channelNameSecond)}"
        // Low importance and no badge keep this ongoing notification quiet.
        val channel = NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW).apply {
            description = context.getString(StringResIds.channelDescription)
            setShowBadge(false)
        }
        DisplayUtils.notificationManager(context).createNotificationChannel(channel)
    }

    private fun createForegroundInfo(worker: BrowserDownloadWorker): ForegroundInfo {
        val context = worker.applicationContext
        worker.ensureNotificationChannel(context)
        val title = context.getString(StringResIds.browserDownloadNotificationTitle)
        val notification = NotificationCompat.Builder(worker.applicationContext, CHANNEL_ID)
            .setColor(ColorResolver.resolve(worker.applicationContext, ColorResIds.notificationColor))
            .setSmallIcon(ActionBarStringResIds.notificationSmallIcon)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    worker.applicationContext.resources,
                    ActionBarStringResIds.notificationLargeIcon
                )
            )
            .p(title)
            .H(title)
            .setChannelId(CHANNEL_ID)
            .setProgress(1, 0, true)
            .z(true)
            .build()
        // Each download id gets its own notification id.
        val notificationId = worker.computeNotificationId(worker.inputData.getString(KEY_DOWNLOAD_ID))
        // From Android Q on, the foreground service type must be given.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(notificationId, notification)
        }
    }

    /** Uses the download id's hash code; 0 and 1211693603 get the low bit set instead. */
    private fun computeNotificationId(downloadId: String?): Int {
        // A null id takes 0 here and then becomes 1.
        val hashCode = downloadId?.hashCode() ?: 0
        return hashCode.takeIf { it != 0 && it != 1211693603 } ?: (hashCode or 1)
    }

    companion object {

        /**
         * One channel is shared by every browser download notification.
         */
        private const val CHANNEL_ID =
            "com.galtetor.core.rewrite.importexport.BrowserDownloadWorker.channel"

        private const val KEY_DOWNLOAD_ID = "downloadId"
        private const val KEY_TASK_ID = "taskId"

        /**
         * Uses the same unique name as enqueue, so it reaches the download's work whether it is
         * pending or running.
         */
        fun cancel(context: Context, downloadId: String) {
            WorkManager.getInstance(context)
                .cancelUniqueWork(uniqueWorkName(downloadId))
        }

        /**
         * Because of KEEP, enqueuing an id whose work already exists keeps the old request and
         * drops the new task id.
         */
        fun enqueue(context: Context, downloadId: String, taskId: String) {
            val request = OneTimeWorkRequest.Builder(BrowserDownloadWorker::class.java)
                .setInputData(
                    workDataOf(
                        KEY_DOWNLOAD_ID to downloadId,
                        KEY_TASK_ID to taskId
                    )
                )
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .addTag("browser_download")
                .addTag(downloadId)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance(context)
                .enqueueUniqueWork(uniqueWorkName(downloadId), ExistingWorkPolicy.KEEP, request)
        }

        /**
         * The download id alone fixes the unique name, so at most one work chain exists per
         * download.
         */
        fun uniqueWorkName(downloadId: String) = "browser_download_$downloadId"
    }
}
