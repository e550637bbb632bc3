/*
 * Background job that removes locally stored media for a set of document ids. The ids are the
 * media meta store's preference keys plus the ids of deleted documents whose modelType equals
 * FileStorageLocation.type. For each id it deletes the cached file, cancels any pending download
 * and clears the local mark, in that order. Both stores come from App.settings through
 * synchronized lazies, so they are resolved on first use inside doWork. A failure on one id is
 * logged and does not stop the loop, but the run then reports retry.
 */
package com.galtetor.app.rewrite.cleanup

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import java.util.concurrent.TimeUnit
import unnamed.FileStorageLocation
import unnamed.LazyFactory
import unnamed.Logger2
import unnamed.MediaDownloadManager
import unnamed.MediaFileCache
import unnamed.MediaMetaStore

class MediaCleanupWorker(context: Context, workerParams: WorkerParameters): BaseWorker(context, workerParams) {
    companion object {
        /**
         * Builds a one-shot request that starts no sooner than 10 seconds after enqueueing and
         * only runs while a network is connected; the caller must enqueue it.
         */
        fun createCleanupRequest(): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            return OneTimeWorkRequest.Builder(MediaCleanupWorker::class.java)
                    .setConstraints(constraints)
                    .setInitialDelay(10, TimeUnit.SECONDS)
                    .build()
        }

        private fun provideMediaDatabase(): MediaMetaStore {
            return App.settings.mediaMetaStore
        }

        private fun provideFileDatabase(): MediaDownloadManager {
            return App.settings.mediaDownloadManager
        }
    }

    private val mediaDatabaseLazy = LazyFactory.createSynchronizedLazy { provideMediaDatabase() }
    private val fileDatabaseLazy = LazyFactory.createSynchronizedLazy { provideFileDatabase() }
    private val mediaDatabase
        get() = mediaDatabaseLazy.value
    private val fileDatabase
        get() = fileDatabaseLazy.value

    override fun doWork(): Result {
        // Collecting into a mutable set drops duplicates, so an id that is both a preference key
        // and a deleted document is cleaned only once.
        val ids = mediaDatabase.getAllPreferenceKeys().toMutableSet()
        // Deleted documents of any other model type are ignored, and entries with no "id" string
        // are skipped by mapNotNull.
        val localToMediaIds = mediaDatabase.listDeletedDocuments().filter { it.getString("modelType") == FileStorageLocation.type }
                .mapNotNull { it.getString("id") }
        ids.addAll(localToMediaIds)
        var result = Result.success()
        for (id in ids) {
            Logger2.debug("Cleaning up media for document $id")
            try {
                MediaFileCache.deleteFile(applicationContext, id)
                fileDatabase.cancelMediaDownload(id)
                mediaDatabase.removeLocalMark(id)
            } catch (ex: Throwable) {
                Logger2.error(ex, "Error cleaning up media for document $id")
                // Once any id fails, the result stays retry even if every later id succeeds,
                // because nothing resets it back to success.
                result = Result.retry()
            }
            Logger2.debug("Done cleaning up media for document $id")
        }
        return result
    }
}
