/*
 * Deletes the file at the "file_path" input as a WorkManager job, asking for a retry when deletion
 * returns false or throws, and failing when the path is missing or empty or the attempt count
 * passes the limit.
 */
package com.galtetor.core.rewrite.common.worker

import android.content.Context

import androidx.work.WorkerParameters

import com.galtetor.core.worker.BaseWorker

import java.io.File

import unnamed.Logger

class DeleteFileWorker(context: Context, workerParams: WorkerParameters) :
    BaseWorker(context, workerParams) {

    override fun doWork(): Result {
        val filePath = inputData.getString("file_path") ?: return Result.failure()
        // runAttemptCount starts at 0, so with MAX_ATTEMPTS 5 the job gives up on its seventh run,
        // when the count is 6.
        if (runAttemptCount > MAX_ATTEMPTS) {
            Logger.log(
                "Deleting file in file_path failed $runAttemptCount times, canceling operation"
            )
            return Result.failure()
        }

        if (filePath.isEmpty()) {
            return Result.failure()
        }

        File(filePath).let {
            // A file that no longer exists counts as deleted, so a rerun still succeeds.
            if (it.exists()) {
                try {
                    if (!it.delete()) return Result.retry()
                } catch (exception: Exception) {
                    return Result.retry()
                }
            }
        }

        return Result.success()
    }

    companion object {
        private const val MAX_ATTEMPTS = 5
    }
}
