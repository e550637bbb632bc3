/*
 * Uploads the cleanup run's log, the manifests directory and the media_meta_db database as zip
 * archives, then records one analytics event. The cleanup outcome is read from the input data, and
 * it alone decides success or failure on every exit that doesn't retry. If the log file can't be
 * zipped, the work fails. If the log upload is rejected or anything throws, the work is retried.
 * Manifest and database problems only add entries to the analytics map. buildRequest schedules the
 * worker to run only on a connected network.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.galtetor.app.App
import java.io.File
import unnamed.AnalyticsEvents
import unnamed.CouchbaseConfig
import unnamed.ZipUtils
import unnamed.addTags

class RewriteCleanupLogUploadWorker(
    context: Context,
    workerParams: WorkerParameters
) : BaseRewriteMigrationRewriteWorker(context, workerParams) {
  private val uploadServiceLazy = lazy { App.networkComponent().uploadService() }
  val uploadService: CouchbaseConfig by uploadServiceLazy

  override fun runWork(isTesting: Boolean): Result {
    logMessage("Uploading Rewrite migration cleanup logs...", false)

    // Defaults to false when the key is absent, which makes the final result a failure even when
    // every upload succeeds.
    val isMigrationSuccessful = inputData.getBoolean("REWRITE_CLEANUP_RESULT_KEY", false)

    try {
      val logFile = logger.finishLogFile()
      // With no log file, nothing is zipped or uploaded; the event reports a size of 0.
      if (logFile == null) {
        reportUploadEvent("No log file to upload", isMigrationSuccessful, 0)
        return if (isMigrationSuccessful) Result.success() else Result.failure()
      }

      val cacheDir = applicationContext.cacheDir
      val files = listOf(logFile)
      val zipFile = File(cacheDir, "rewrite-cleanup-logs.zip")
      // Any archive left by an earlier attempt is deleted first. An exception from either call is
      // captured in zipResult rather than thrown.
      val zipResult = runCatching {
        zipFile.delete()
        ZipUtils.zipFiles(files, zipFile)
      }
      // A zip error ends the work as failure, not retry. The reported size is that of whatever
      // archive exists, or 0 if none does.
      zipResult.exceptionOrNull()?.let {
        reportUploadEvent("Could not zip log files. ${it.message}", isMigrationSuccessful, zipFile.length())
        return Result.failure()
      }

      // Checked before any network call, so a stopped worker uploads nothing on this attempt.
      if (isStopped) return Result.retry()

      // The same key is used for all three uploads.
      val uploadKey = logger.appId

      // upload logs
      val logUploadResponse = uploadService.upload(uploadKey, "rewrite_migration_cleanup", zipFile).execute()
      // A rejected log upload retries the whole sequence, including re-zipping the log on the next
      // attempt.
      if (!logUploadResponse.isSuccessful) {
        reportUploadEvent("Log upload request failed, status = ${logUploadResponse.code()}", isMigrationSuccessful, zipFile.length())
        return Result.retry()
      }
      // Collects the keys, errors and sizes sent with the final analytics event.
      val extraInfo = mutableMapOf<String, String>()
      logUploadResponse.body()?.file?.let {
        logMessage("Uploaded debugging data to S3 with key $it", false)
        extraInfo["log key"] = it
      }

      // upload manifests
      val manifestDir = applicationContext.filesDir
      val manifestFiles = listOf(File(manifestDir, "manifests"))
      val manifestZipFile = File(cacheDir, "cleanup-manifest-files.zip")

      val manifestZipResult = runCatching {
        manifestZipFile.delete()
        ZipUtils.zipFiles(manifestFiles, manifestZipFile)
      }

      // The upload below is still attempted after a zip failure, and its outcome overwrites the
      // manifest key set here.
      if (manifestZipResult.isFailure) {
        extraInfo["manifests size bytes"] = manifestZipFile.length().toString()
        extraInfo["manifest key"] = "unable to zip manifest files"
      }

      val manifestsUploadResult = runCatching {
        val manifestUploadResponse = uploadService.upload(uploadKey, "rewrite_cleanup_manifests", manifestZipFile).execute()
        if (!manifestUploadResponse.isSuccessful) {
          throw IllegalStateException("Response code: ${manifestUploadResponse.code()}")
        }

        // A missing body still counts as success with a null value, which is stored below as the
        // text "null".
        manifestUploadResponse.body()?.file
      }

      if (manifestsUploadResult.isSuccess) {
        extraInfo["manifest key"] = manifestsUploadResult.getOrNull().toString()
      } else if (manifestsUploadResult.isFailure) {
        // The "error" key is shared with the database step, so a later database failure replaces
        // this message.
        extraInfo["manifest key"] = "unable to upload manifest files"
        val error = manifestsUploadResult.exceptionOrNull()
        extraInfo["error"] = error?.message.toString()
        extraInfo["manifest size bytes"] = manifestZipFile.length().toString()
      }

      // upload database
      val dbDir = applicationContext.filesDir
      val couchbaseFiles = listOf(File(dbDir, "media_meta_db"))
      val couchbaseZipFile = File(cacheDir, "cleanup-couchbase.zip")

      // Same zip, upload and record pattern as the manifests, using its own archive and keys.
      val couchbaseZipResult = runCatching {
        couchbaseZipFile.delete()
        ZipUtils.zipFiles(couchbaseFiles, couchbaseZipFile)
      }

      if (couchbaseZipResult.isFailure) {
        extraInfo["couchbase size bytes"] = couchbaseZipFile.length().toString()
        extraInfo["couchbase key"] = "unable to zip couchbase database"
      }

      val couchbaseUploadResult = runCatching {
        val couchbaseUploadResponse = uploadService.upload(uploadKey, "rewrite_cleanup_couchbase", couchbaseZipFile).execute()
        if (!couchbaseUploadResponse.isSuccessful) {
          throw IllegalStateException("Response code: ${couchbaseUploadResponse.code()}")
        }

        couchbaseUploadResponse.body()?.file
      }

      if (couchbaseUploadResult.isSuccess) {
        extraInfo["couchbase key"] = couchbaseUploadResult.getOrNull().toString()
      } else if (couchbaseUploadResult.isFailure) {
        extraInfo["couchbase key"] = "unable to upload manifest files"
        val error = couchbaseUploadResult.exceptionOrNull()
        extraInfo["error"] = error?.message.toString()
        extraInfo["couchbase size bytes"] = couchbaseZipFile.length().toString()
      }

      // A stop here skips the analytics event. The next attempt then repeats all three uploads.
      if (isStopped) return Result.retry()

      // track uploaded logs after successful upload
      logger.trackAnalytics(
          AnalyticsEvents.REWRITE_CLEANUP_LOG_UPLOAD,
          extraInfo + mapOf(
              "success" to isMigrationSuccessful
          )
      )
      // Flushes right after tracking, so the event is sent before the worker returns.
      App.appConfig.flushEvents()

      // delete temp files, ignoring failure.
      runCatching {
        zipFile.delete()
        manifestZipFile.delete()
        couchbaseZipFile.delete()
      }

      logMessage("Log upload request completed successfully", false)
    } catch (err: Exception) {
      // Any exception from the steps above is reported with a size of 0 and retried, so an attempt
      // can repeat uploads that already succeeded.
      reportUploadEvent("Rewrite cleanup log upload threw an error: ${err.message}, will retry", isMigrationSuccessful, 0)
      return Result.retry()
    }

    return if (isMigrationSuccessful) Result.success() else Result.failure()
  }

  /**
   * Logs the message and sends the same analytics event as the success path, but with the message,
   * attempt count and size in place of the upload keys.
   */
  fun reportUploadEvent(message: String, migrationSuccessful: Boolean, logSize: Long) {
    logMessage(message, false)
    logger.trackAnalytics(
        AnalyticsEvents.REWRITE_CLEANUP_LOG_UPLOAD,
        mapOf(
            "message" to message,
            "success" to migrationSuccessful,
            "run attempt count" to runAttemptCount,
            "log size bytes" to logSize
        )
    )
  }

  companion object {
    /**
     * Puts only the test-only flag in the input data, so the cleanup result key is absent unless
     * it is supplied some other way. The work waits for a connected network and carries the shared
     * migration tag plus a name tag.
     */
    fun buildRequest(isTesting: Boolean = false): OneTimeWorkRequest {
      return OneTimeWorkRequestBuilder<RewriteCleanupLogUploadWorker>()
          .setInputData(
              workDataOf(
                  "REWRITE_MIGRATION_WORKER_TEST_ONLY" to isTesting
              )
          )
          .setConstraints(
              Constraints.Builder()
                  .setRequiredNetworkType(NetworkType.CONNECTED)
                  .build()
          )
          .addTags("REWRITE_MIGRATION_WORKER_TAG", "name:cleanup log upload")
          .build()
    }
  }
}
