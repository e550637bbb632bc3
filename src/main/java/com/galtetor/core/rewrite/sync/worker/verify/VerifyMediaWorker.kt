/*
 * Checks with the file store which media types of the worker's media file exist, and records the
 * result in the media repository. performSync loads the expected types from the input data first,
 * and bad input fails the work. The HTTP status then decides whether to clear the unverified list,
 * record the missing types, retry or finish.
 */
package com.galtetor.core.rewrite.sync.worker.verify

import android.content.Context
import androidx.work.WorkerParameters
import com.galtetor.core.rewrite.endpoints.MissingType
import com.galtetor.core.rewrite.sync.worker.common.SyncWorker
import unnamed.MediaType
import com.google.gson.reflect.TypeToken

internal class VerifyMediaWorker(context: Context, workerParams: WorkerParameters) : SyncWorker(context, workerParams) {
    class MissingTypeListToken : TypeToken<List<MissingType>>()

    lateinit var mediaTypesToVerify: List<MediaType>

    private fun readMediaTypes(): Boolean {
        log("Verification input data: $inputData")
        val mediaSize = inputData.getInt("media_count", 0)
        if (mediaSize < 1) {
            log("No media input to download for $mediaSize")
            return false
        }

        /**
         * The array is accepted only when its length equals media_count. Each name must spell a
         * MediaType constant exactly, or valueOf throws.
         */
        val types = inputData.getStringArray("media_types")?.takeIf { it.size == mediaSize }
                ?.map { name -> MediaType.valueOf(name) } ?: return false
        mediaTypesToVerify = types
        if (mediaTypesToVerify.isEmpty()) {
            log("No media specified to verify")
            return false
        }

        return true
    }

    override fun performSync(): Result {
        val dataReady = readMediaTypes()
        if (!dataReady) {
            log("Verification dependencies initialization failed")
            return Result.failure()
        }

        // Any exception from the call, such as a network error, becomes null here, and the work is
        // retried.
        val call = runCatching {
            fileStore.verifyTypes(mediaFileId, mediaTypesToVerify.map { it.toString() }).execute()
        }.getOrNull() ?: return Result.retry()

        return when (call.code()) {
            200 -> {
                mediaRepository.markUnverifiedMedia(mediaFileId, emptyList())
                Result.success()
            }
            412 -> {
                val missingTypesString = call.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: "[]"

                val missingArray: List<MissingType> = gson.fromJson(
                    missingTypesString, MissingTypeListToken().getType()
                )
                // A blank or empty body parses as an empty list, so every requested type is
                // marked. For example, two requested types and a body of [] mark both types.
                val maybeReuploadTypes = missingArray.map { it.missingType }.takeIf { it.isNotEmpty() }
                        ?: mediaTypesToVerify

                mediaRepository.markUnverifiedMedia(mediaFileId, maybeReuploadTypes)
                Result.success()
            }
            424 -> {
                // runAttemptCount starts at zero, so runs 0 to 5 retry and the seventh run fails.
                if (runAttemptCount > 5) Result.failure() else Result.retry()
            }
            else -> Result.success()
        }
    }

    companion object
}
