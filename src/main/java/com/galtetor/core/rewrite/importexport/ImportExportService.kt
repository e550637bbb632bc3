/*
 * Runs queued import and export tasks one after another from a foreground service, then stops
 * itself when none remain. onCreate shows the notification and schedules the first pass. Each pass
 * takes the controller's current task, executes it, reports the result through onTaskResult and
 * schedules the next pass. When no task is left, stopping is delayed so the notification stays up
 * at least KeepMinDisplayMs after startTimeMs. The stop is then rechecked on the main thread, so a
 * task queued in the meantime restarts the loop.
 */
package com.galtetor.core.rewrite.importexport

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.galtetor.app.App
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.math.max
import unnamed.SchedulerProvider
import unnamed.ColorRes2
import unnamed.DrawableIds
import unnamed.ResourceIds
import unnamed.isOreo
import unnamed.runDelayed
import unnamed.runOnScheduler

class ImportExportService : Service() {

    private val importExportManager = App.settings.importExportController
    /**
     * Holds 0 until the first foreground notification is shown, and is set only once per service
     * instance.
     */
    private var startTimeMs = 0L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        startForegroundWithNotification()
        scheduleProcessing()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Intents carry no work here; processing starts from onCreate, so another start request
        // while running does not begin a second loop.
        return START_NOT_STICKY
    }

    private fun scheduleProcessing() {
        // Each pass runs on the io scheduler because task.execute blocks until the task finishes.
        runOnScheduler(SchedulerProvider.io()) {
            processPendingWork(this)
        }
    }

    private fun startForegroundWithNotification() {
        if (isOreo()) {
            // The notification shows the current import and export counts, so it is rebuilt with
            // fresh counts before every task.
            val (importCount, exportCount) = importExportManager.getTaskCounts()
            startForeground(ForegroundId, buildNotification(importCount, exportCount))
            // Set only on the first call, so the minimum display time counts from the first
            // showing and not from later refreshes.
            if (startTimeMs == 0L) {
                startTimeMs = System.currentTimeMillis()
            }
        }
    }

    private fun buildNotification(importCount: Int, exportCount: Int): Notification {
        // Registering the same channel id again only updates its name and description, so
        // repeating this on every build is harmless.
        if (isOreo()) {
            val channelName = "${getString(ResourceIds.importTitle)} / ${getString(ResourceIds.exportTitle)}"
            val channel = NotificationChannel(ChannelId, channelName, NotificationManager.IMPORTANCE_LOW)
            channel.description = getString(ResourceIds.notificationChannelDescription)
            channel.setShowBadge(false)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }

        // Imports take precedence: with 2 imports and 3 exports queued, the importing text is
        // shown.
        val contentText = when {
            importCount > 0 -> getString(ResourceIds.importingText)
            exportCount > 0 -> getString(ResourceIds.exportingText)
            else -> "${getString(ResourceIds.importTitle)} / ${getString(ResourceIds.exportTitle)}"
        }

        // The progress bar is indeterminate because no per-task progress is reported.
        return createNotificationBuilder(this)
            .setContentText(contentText)
            .setTicker(contentText)
            .setChannelId(ChannelId)
            .setProgress(1, 0, true)
            .build()
    }

    private fun createNotificationBuilder(context: Context): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, ChannelId)
            .setColor(androidx.core.content.ContextCompat.getColor(context, ColorRes2.notificationColor))
            .setSmallIcon(DrawableIds.notificationIcon)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, DrawableIds.notificationLargeIcon))
    }

    companion object {

        private const val ForegroundId = 1211693603
        /**
         * Used both to register the channel and to build the notification, so the two always
         * match.
         */
        private const val ChannelId = "com.galtetor.core.rewrite.importexport.ImportExportService.notificationChannel"
        private const val KeepMinDisplayMs = 2000L

        fun createIntent(context: Context): Intent {
            return Intent(context, ImportExportService::class.java)
        }

        private fun processPendingWork(service: ImportExportService) {
            val task = service.importExportManager.getCurrentTask()
            if (task == null) {
                // Keep the foreground notification visible for at least KeepMinDisplayMs after it was first shown
                val waitTimeMs = if (service.startTimeMs > 0L) {
                    // Started 500 ms ago, the wait is 2000 − 500 = 1500 ms; after 3000 ms, max
                    // clamps it to 0.
                    max(0L, KeepMinDisplayMs - (System.currentTimeMillis() - service.startTimeMs))
                } else {
                    0L
                }
                // The stop calls are posted to the main thread. If a task was queued meanwhile,
                // a new pass is scheduled instead.
                runDelayed(waitTimeMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) {
                    if (service.importExportManager.getCurrentTask() != null) {
                        service.scheduleProcessing()
                    } else {
                        stopService(service)
                    }
                }
            } else {
                service.startForegroundWithNotification()

                // The result goes back to the controller before the next pass is scheduled, so
                // reporting and the next lookup never overlap.
                val result = task.execute()
                service.importExportManager.onTaskResult(task, result)
                service.scheduleProcessing()
            }
        }

        private fun stopService(service: ImportExportService) {
            // Removes the notification as well as leaving foreground state, before the service
            // stops itself.
            service.stopForeground(true)
            service.stopSelf()
        }
    }
}
