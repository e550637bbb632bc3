/*
 * Uploads a record's thumbnail and preview images on a best-effort basis, and never reports
 * failure to WorkManager. uploadFile calls uploadMipmap first for THUMBNAIL and then for PREVIEW.
 * uploadMipmap makes sure the image exists, hashes it and sends it through getHashCache(). The
 * inherited blobRecord, manifest and runAttemptCount drive each call.
 */
package com.galtetor.core.sync.worker

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.WorkerParameters
import okio.ByteString.Companion.toByteString
import unnamed.FileKind

internal class FileMipmapUploadWorker(context: Context, workerParameters: WorkerParameters) :
        BaseUploadWorker(context, workerParameters) {

    @WorkerThread
    fun uploadMipmap(resolution: FileKind): Result {
        // Every outcome except a non-successful response below the retry cap ends in success(),
        // including any exception thrown while generating, reading or sending.
        return try {
            // Blocks the worker thread until the first emission from generating the requested
            // resolution.
            val store = blobRecord.getOrCreateMipmap().ensureGenerated(resolution).blockingFirst()
            if (store.getFile(resolution).exists()) {
                val data = store.readBytes(resolution)
                // The body is hashed as lowercase SHA-1 hex and sent alongside the bytes.
                val hash = data.toByteString().sha1().hex()
                // The boolean is true only for THUMBNAIL, so PREVIEW is sent with false.
                val response = getHashCache().putPreview(manifest.manifestId, blobRecord.id, resolution == FileKind.THUMBNAIL, hash, data).execute()
                log("Upload mipmap response - ${blobRecord.id} - $resolution, code = ${response.code()} response = $response")
                when {
                    (response.isSuccessful) -> {
                        log("Uploaded mipmap - ${blobRecord.id} - $resolution")
                        success()
                    }
                    // Once runAttemptCount reaches 4, a failed response is accepted as done
                    // instead of retried.
                    runAttemptCount > 3 -> {
                        log("Max retry for mipmap upload reached - ${blobRecord.id} - $resolution")
                        success()
                    }
                    else -> {
                        log("Retrying mipmap upload - ${blobRecord.id} - $resolution")
                        Result.retry()
                    }
                }
            } else {
                log("No mipmap available for ${blobRecord.id} with resolution $resolution")
                success()
            }
        } catch (e: Throwable) {
            // mipmap is considered best-effort. Do nothing on error
            success()
        }
    }

    override fun uploadFile(): Result {
        log("Uploading mipmaps for ${blobRecord.id}")
        return when {
            (runAttemptCount > 3) -> {
                log("Max retry for mipmap upload reached - ${blobRecord.id}")
                success()
            }
            (uploadMipmap(FileKind.THUMBNAIL) == Result.retry()) -> {
                Result.retry()
            }
            (uploadMipmap(FileKind.PREVIEW) == Result.retry()) -> {
                Result.retry()
            }
            else -> {
                log("Done uploading mipmaps for ${blobRecord.id}")
                success()
            }
        }
    }

    companion object {
    }
}
