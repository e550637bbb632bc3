/*
 * Base class for the media sync workers: performWork reads the media_file_id input into
 * mediaFileId, fails at once if it is missing or the worker is already stopped, and otherwise
 * hands control to the subclass's performSync. Collaborators are fetched lazily from the App
 * singletons on first access, so a subclass only touches the ones it uses. If the worker is
 * stopped after the ID was read, onStopped removes that file from the sync status store.
 */
package com.galtetor.core.rewrite.sync.worker.common

import android.content.Context
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import unnamed.AccountManager2
import unnamed.Logger2

internal abstract class SyncWorker(context: Context, params: WorkerParameters) : BaseWorker(context, params) {
  private val database by lazy { createDatabase() }

  val mediaRepository by lazy { createMediaRepository() }
  private val syncStatusStore by lazy { createSyncStatusStore() }
  val fileStore by lazy { createFileStore() }
  private val cloudStore by lazy { createCloudStore() }
  private val usageTracker by lazy { createUsageTracker() }
  val gson by lazy { createSharedGson() }

  lateinit var mediaFileId: String

  val mediaRepo get() = mediaRepository
  val usage get() = usageTracker
  val cloud get() = cloudStore
  val syncStatus get() = syncStatusStore
  val files get() = fileStore


  override fun onStopped() {
    runCatching {
      // The check keeps onStopped from throwing when the stop arrives before performWork assigned
      // the ID; runCatching also swallows errors from the removal.
      if (::mediaFileId.isInitialized) {
        syncStatusStore.removeMediaFile(mediaFileId)
      }
    }
  }

  override fun performWork(): Result {
    // check inputs, try to fail early
    mediaFileId = inputData.getString("media_file_id") ?: return logFailure("Missing file ID input")
    return if (isStopped) {
      Result.failure()
    } else {
      performSync()
    }
  }

  abstract fun performSync(): Result

  fun log(message: String, throwable: Throwable? = null) {
    Logger2.tag("MediaSyncManager").e(throwable, message)
  }

  private fun logFailure(message: String, t: Throwable? = null): Result {
    log(message, t)
    return Result.failure(inputData)
  }

  companion object {
    /**
     * Held in the companion object, so all SyncWorker instances in the process share one Gson.
     */
    private val gsonLazy = lazy { Gson() }
    private fun createDatabase() = App.accountStore.accountManager().manifestV2
    private fun createMediaRepository() = App.settings.albumRepository
    private fun createUsageTracker() = App.settings.mediaDownloadManager
    private fun createCloudStore() = App.settings.spaceSaverManager
    private fun createSyncStatusStore() = App.settings.fileSyncController
    private fun createFileStore() = App.settings.fileServiceClient
    private fun createSharedGson() = gsonLazy.value
  }
}
