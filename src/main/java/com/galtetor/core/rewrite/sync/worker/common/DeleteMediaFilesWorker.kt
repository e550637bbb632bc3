/*
 * A WorkManager job that deletes the cached media for the file ID in its input, failing without an
 * ID, retrying when the delete throws, and giving up once the attempt count passes five.
 */
package com.galtetor.core.rewrite.sync.worker.common

import android.content.Context
import androidx.work.WorkerParameters
import com.galtetor.core.worker.BaseWorker
import unnamed.Logger2
import unnamed.MediaFileCache

class DeleteMediaFilesWorker(private val context: Context, workerParams: WorkerParameters): BaseWorker(context, workerParams) {
  override fun performWork(): Result {
    val fileId = inputData.getString(FILE_ID_KEY) ?: return Result.failure()
    if (runAttemptCount > 5) {
      Logger2.log("Deleting media files for $fileId failed 5 times, canceling operation")
      return Result.failure()
    }

    Logger2.log("Deleting media files for $fileId")
    return try {
      MediaFileCache.deleteFile(context, fileId)
      Result.success()
    } catch (io: Exception) {
      Result.retry()
    }
  }

  companion object {
    const val FILE_ID_KEY = "FILE_ID_KEY"
  }
}
