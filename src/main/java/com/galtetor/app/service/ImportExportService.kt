/*
 * Runs queued import and export tasks in a background IntentService under a foreground progress
 * notification. The companion also tracks which URIs and record ids are in flight and keeps a
 * saved set of media URIs waiting for user-approved deletion. Callers enqueue tasks and then call
 * startProcessing; onHandleIntent drains the shared queue under its lock and hands the batch to a
 * queue object, created lazily once per App instance. Progress emitted by that queue updates the
 * notification until both counts reach zero, when a completion message is posted and the service
 * leaves the foreground. Delete requests are written to shared preferences whenever they are added
 * or cleared, and requestDeletion turns them into one MediaStore delete request.
 */
package com.galtetor.app.service

import android.app.Activity
import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.edit
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import kotlin.math.max
import unnamed.ImportStorageFileTask
import unnamed.AnalyticsEvent2
import unnamed.UserPropertiesRecorder
import unnamed.BaseTask
import unnamed.ContextColors
import unnamed.ErrorLogger
import unnamed.ExportFileTask
import unnamed.ImportExportQueue
import unnamed.ImportManifestItemTask
import unnamed.ImportUriTask
import unnamed.R
import unnamed.createSynchronizedLazy
import unnamed.isMarshmallow
import unnamed.isOreo
import unnamed.isR
import unnamed.sharedPreferences

class ImportExportService : IntentService("ImportExportService") {
    /**
     * Outcome of requestDeletion: SUCCESS once the system dialog is launched, ERROR if building or
     * launching it threw, and NOT_REQUIRED when nothing is pending or isR() is false.
     */
    enum class DeleteResult {
        SUCCESS,
        ERROR,
        NOT_REQUIRED
    }

    /**
     * Highest otherCount seen since the last finish; serves as the progress bar maximum and the
     * completion count, and is reset to 0 so the next batch starts fresh.
     */
    private var progressMax: Int = 0
    private val disposables = CompositeDisposable()
    private val notificationManagerLazy = createSynchronizedLazy { createNotificationManager(this) }
    private val notificationManager: NotificationManager
        get() = notificationManagerLazy.value

    /**
     * Selects import or export wording and is set from the intent extra. onCreate builds the first
     * notification before any intent is handled, so that notification uses the initial true value.
     */
    var importing = true

    private fun finishNotification() {
        // Example: with progressMax 3 while importing, the import plural is chosen for quantity 3
        // and also formatted with 3.
        val text = if (importing) {
            resources.getQuantityString(R.plurals.main_import_completed_plural, progressMax, progressMax)
        } else {
            resources.getQuantityString(R.plurals.exporting_completed_plural, progressMax, progressMax)
        }
        progressMax = 0

        val builder = createNotificationBuilder()
            .setContentText(text)
            .setTicker(text)
        // Posting under the same id replaces the ongoing progress notification. For exports it is
        // cancelled straight after, so no completion message stays up.
        notificationManager.cancel(NOTIFICATION_ID)
        notificationManager.notify(NOTIFICATION_ID, builder.build())
        if (!importing) {
            notificationManager.cancel(NOTIFICATION_ID)
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                // Make sure that the notification is displayed for at least a few seconds
                // before we stop the service.
                Thread.sleep(5000)
            } catch (ignored: InterruptedException) {
            }
        }
        // Runs on every path; with true, the foreground notification is removed as well.
        stopForeground(true)
    }

    private fun createNotificationBuilder(): NotificationCompat.Builder {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses and refreshes one PendingIntent that
        // opens FrontDoorActivity. FLAG_IMMUTABLE is added only when isMarshmallow() holds.
        val pendingIntent = TaskStackBuilder.create(this)
            .addNextIntent(FrontDoorActivity.createIntent(this))
            .getPendingIntent(
                0,
                if (isMarshmallow()) {
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setColor(ContextColors.getColor(this, R.color.notification_color))
            .setSmallIcon(R.drawable.ic_stat_notification_background)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_notification_large))
            .setContentIntent(pendingIntent)
    }

    private fun startForegroundNotification() {
        startForeground(NOTIFICATION_ID, buildNotification())
    }

    private fun buildNotification(): Notification {
        // The channel must exist before posting on Oreo and later; creating it again with the same
        // id on later service starts leaves the existing channel in place.
        if (isOreo()) {
            val name = getString(R.string.import_export_service_channel_name)
            val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)
            channel.description = getString(R.string.import_export_notification_text)
            channel.setShowBadge(false)
            notificationManager.createNotificationChannel(channel)
        }

        val builder = createNotificationBuilder()
            .setContentText(
                getString(
                    if (importing) R.string.import_export_service_channel_name else R.string.exporting_notification_text
                )
            )
            .setContentTitle(
                getString(
                    if (importing) R.string.import_export_notification_text else R.string.exporting_notification_text
                )
            )
            .setTicker(
                getString(
                    if (importing) R.string.import_export_notification_text else R.string.exporting_notification_text
                )
            )

        // This subscription keeps updating the same builder, reposting it under NOTIFICATION_ID on
        // each emission, until onDestroy clears the disposables.
        disposables.add(
            getStatusFlowable().subscribeBy(
                onNext = { updateProgressNotification(builder, it) }
            )
        )
        return builder.build()
    }

    override fun onCreate() {
        super.onCreate()

        // Every version enters the foreground at creation.
        startForegroundNotification()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun onHandleIntent(intent: Intent?) {
        if (ErrorLogger.loggerCount() > 0) {
            ErrorLogger.log(null, "Starting")
        }
        if (intent != null) {
            // A null intent leaves importing at its previous value.
            importing = intent.getBooleanExtra(EXTRA_IS_IMPORT, true)
        }

        store.prepare()

        // Tasks are copied and the queue is cleared under one lock, so tasks enqueued while this
        // batch runs wait for the next intent and are neither lost nor run twice. The size read
        // before the lock only sets capacity.
        val tasks = ArrayList<BaseTask>(queuedTasks.size)
        synchronized(queuedTasks) {
            tasks.addAll(queuedTasks)
            queuedTasks.clear()
        }
        store.execute(tasks)
    }

    private fun updateProgressNotification(
        builder: NotificationCompat.Builder,
        progress: ImportExportQueue.QueueStatus
    ) {
        // Example: counts of 5 and then 3 keep progressMax at 5, so the bar shows 5 of 5 and then
        // 3 of 5.
        progressMax = max(progressMax, progress.otherCount)
        // The service finishes only when both counts are zero or below; exportCount never appears
        // in the bar.
        if (progress.otherCount <= 0 && progress.exportCount <= 0) {
            finishNotification()
        } else {
            builder.setProgress(progressMax, progress.otherCount, false)
            notificationManager.notify(NOTIFICATION_ID, builder.build())
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 1616488787
        private const val CHANNEL_ID =
            "com.galtetor.app.service.ImportExportService.notificationChannel"
        private const val EXTRA_IS_IMPORT = "EXTRA_IS_IMPORT"
        private const val DELETE_REQUESTS_STORE_NAME = "delete_requests_prefs"
        private const val DELETE_REQUESTS_KEY = "DELETE_REQUESTS"

        /**
         * Shared by all service instances and guarded by its own monitor in enqueueTasks and
         * onHandleIntent.
         */
        private val queuedTasks = ArrayList<BaseTask>()
        /**
         * Receives the record id of every ExportFileTask as it is registered; subscribers see only
         * ids emitted after they subscribe.
         */
        private val deletionFailures: PublishRelay<String> = PublishRelay.create()
        /** The store of the current App: a new process, with its own App, opens its own. */
        private var storeApp: App? = null
        /**
         * The cached queue is reused only while App.instance is the same object. Otherwise a new
         * queue is opened in the app data directory under ".importexport" and cached. The
         * synchronized getter makes concurrent first calls build just one queue.
         */
        private var storeOfApp: ImportExportQueue? = null
        private val store: ImportExportQueue
            @Synchronized get() = storeOfApp?.takeIf { storeApp === App.instance }
                ?: ImportExportQueue(File(App.accountStore.appDataDirectory(), ".importexport")).also { storeApp = App.instance; storeOfApp = it }
        /**
         * pendingIds and pendingUris are each guarded by their own monitor.
         */
        private val pendingIds = HashSet<String>()
        private val pendingUris = HashSet<Uri>()
        private val deleteRequests = mutableSetOf<Uri>()

        @JvmStatic
        fun enqueueTasks(
            tasks: Collection<BaseTask>?
        ) {
            // A null or empty collection registers, tracks and queues nothing.
            if (tasks.isNullOrEmpty()) {
                if (ErrorLogger.loggerCount() > 0) {
                    ErrorLogger.warn(null, "Attempted to add a null task")
                }
                return
            }

            // Only the first task decides the source, so a batch that starts with an ImportUriTask
            // counts entirely as SYSTEM_SHARE.
            val source = when (tasks.first()) {
                is ImportManifestItemTask -> UserPropertiesRecorder.ImportSource.FROM_VAULT
                is ImportUriTask -> UserPropertiesRecorder.ImportSource.SYSTEM_SHARE
                else -> UserPropertiesRecorder.ImportSource.WITHIN_APP
            }
            App.appConfig.track(
                AnalyticsEvent2.importBegin,
                "from" to source.value,
                "select count" to tasks.size
            )

            // Tasks are registered before they are queued, under the same lock, so isPendingUri
            // and isPendingId already return true once onHandleIntent can drain them.
            synchronized(queuedTasks) {
                registerTaskSources(tasks)
                queuedTasks.addAll(tasks)

                if (ErrorLogger.loggerCount() > 0) {
                    ErrorLogger.log(null, "Added ${tasks.size} tasks to queue")
                }
            }
        }

        /** Starts the service when tasks are queued. */
        @JvmStatic
        fun startProcessing(context: Context, isImport: Boolean = true) {
            // Reads the queue without its lock; when it is empty, no service is started.
            if (queuedTasks.isNotEmpty()) {
                // createDeleteIntent only builds the service intent carrying EXTRA_IS_IMPORT.
                context.startService(createDeleteIntent(context, isImport))
            }
        }

        /**
         * An ImportStorageFileTask with a null contentUri registers nothing, and other task types
         * are ignored.
         */
        private fun registerTaskSources(tasks: Collection<BaseTask>) {
            for (task in tasks) {
                when (task) {
                    is ImportStorageFileTask -> task.contentUri?.let {
                        synchronized(pendingUris) {
                            pendingUris.add(it)
                        }
                    }
                    is ImportUriTask -> synchronized(pendingUris) {
                        pendingUris.add(task.uri)
                    }
                    is ExportFileTask -> {
                        synchronized(pendingIds) {
                            pendingIds.add(task.recordId)
                        }
                        deletionFailures.accept(task.recordId)
                    }
                }
            }
        }

        /**
         * Mirrors registerTaskSources but emits nothing. Because the sets hold each key once, two
         * queued tasks with the same URI share one entry, so removing the first makes isPendingUri
         * false while the second is still queued.
         */
        fun unregisterTask(task: BaseTask) {
            when (task) {
                is ImportStorageFileTask -> task.contentUri?.let {
                    synchronized(pendingUris) {
                        pendingUris.remove(it)
                    }
                }
                is ImportUriTask -> synchronized(pendingUris) {
                    pendingUris.remove(task.uri)
                }
                is ExportFileTask -> synchronized(pendingIds) {
                    pendingIds.remove(task.recordId)
                }
            }
        }

        fun isPendingUri(uri: Uri): Boolean {
            synchronized(pendingUris) {
                return uri in pendingUris
            }
        }

        fun isPendingId(id: String): Boolean {
            synchronized(pendingIds) {
                return id in pendingIds
            }
        }

        /**
         * Both flowables come from the current App's queue, so calling either one creates the
         * queue if needed.
         */
        fun getStatusFlowable(): Flowable<ImportExportQueue.QueueStatus> = store.progressFlow()

        fun getFailedDeletionSources(): Flowable<String> = store.outputPathsFlow()

        /**
         * BUFFER keeps a backlog for slow subscribers; ids emitted before a subscription are not
         * replayed.
         */
        fun getDeletionFailureFlowable(): Flowable<String> = deletionFailures.toFlowable(BackpressureStrategy.BUFFER)

        @Synchronized
        fun restoreDeleteRequests(context: Context) {
            val savedUris = context
                .sharedPreferences(DELETE_REQUESTS_STORE_NAME)
                .getStringSet(DELETE_REQUESTS_KEY, null)

            // A missing key yields null and adds nothing. Saved URIs are merged into the in-memory
            // set, not put in its place.
            savedUris?.let { deleteRequests.addAll(savedUris.map(Uri::parse)) }
        }

        fun persistDeleteRequests(context: Context) {
            context
                .sharedPreferences(DELETE_REQUESTS_STORE_NAME)
                .edit {
                    // Replaces the whole saved set, writing an empty set after a clear; androidx
                    // edit applies asynchronously by default.
                    putStringSet(DELETE_REQUESTS_KEY, deleteRequests.map(Uri::toString).toSet())
                }
        }

        @Synchronized
        fun requestDelete(context: Context, uri: Uri) {
            deleteRequests.add(uri)
            persistDeleteRequests(context)
        }

        @Synchronized
        fun requestDeletion(activity: Activity, requestCode: Int): DeleteResult {
            // When nothing is pending or isR() is false, the set is left as is and stays saved.
            return if (deleteRequests.isNotEmpty() && isR()) {
                try {
                    val toDelete = deleteRequests.map {
                        // Drop the user prefix from the media authority.
                        Uri.parse(
                            it.toString()
                                .replace(
                                    "content://0@media",
                                    "content://media"
                                )
                        )
                    }
                    // One request covers every URI; the user's answer comes back to the activity
                    // under requestCode.
                    val pendingIntent =
                        MediaStore.createDeleteRequest(activity.contentResolver, toDelete)
                    activity.startIntentSenderForResult(
                        pendingIntent.intentSender,
                        requestCode,
                        null,
                        0,
                        0,
                        0
                    )
                    DeleteResult.SUCCESS
                } catch (e: Exception) {
                    DeleteResult.ERROR
                } finally {
                    // Runs on success and on error alike, so URIs whose request failed are
                    // dropped, not retried, and the exception itself is discarded.
                    deleteRequests.clear()
                    persistDeleteRequests(activity)
                }
            } else {
                DeleteResult.NOT_REQUIRED
            }
        }

        private fun createDeleteIntent(context: Context, isImport: Boolean) =
            Intent(context, ImportExportService::class.java).apply {
                putExtra(EXTRA_IS_IMPORT, isImport)
            }

        private fun createNotificationManager(context: Context): NotificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
    }
}
