/*
 * Confirms one finished upload by sending the stored full-file hash and chunk hash to the server,
 * then sets the record's upload and verification flags from the reply. Both hashes come from prefs
 * written earlier under fullFileHashKey and chunkMd5Key. A missing hash ends the work through
 * failAndClear. Accepted replies may trigger SpaceSaver and clear the stored hashes. Other replies
 * reset the flags and report failure.
 */
package com.galtetor.core.sync.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.galtetor.app.App
import unnamed.SpaceSaver
import unnamed.VerificationState

internal class FileVerifyWorker(context: Context, workerParameters: WorkerParameters) :
        BaseUploadWorker(context, workerParameters) {

    override fun uploadFile(): Result {
        log("Verifying blobs uploaded for $blobRecord")

        // Without either stored hash verification cannot run, so the worker fails and clears state
        // rather than retrying.
        val fullFileMd5 = prefs.getString(fullFileHashKey, null)
                ?: return failAndClear("No file hash stored for blob: ${blobRecord.id}")

        val chunksMd5 = prefs.getString(chunkMd5Key, null)
                ?: return failAndClear("No chunks md5 stored for blob: ${blobRecord.id}")

        // The quota check applies only to records that are not pending.
        if (!blobRecord.isPending && repository.isOverQuota(manifest.manifestId)) {
            return failAndClear("Over quota!!! Stopping verification task for Blob: ${blobRecord.id}")
        }

        val response = try {
            getHashCache().verifyFile(manifest.manifestId, blobRecord.id, fullFileMd5, chunksMd5).execute()
        } catch (t: Throwable) {
            null
        }

        // A thrown exception or network error yields null and becomes a retry that keeps the
        // stored hashes.
        if (response == null) {
            return Result.retry()
        }

        return when (response.code()) {
            // Codes 454 to 456 mean uploaded but not verified. They still free space and clear
            // prefs, the same as 200.
            454, 455, 456 -> {
                log("Verified blobs as uploaded = true, verified = false")
                updateRecordState(uploaded = true, verified = false)
                if (App.spaceSaver.isEnabled && SpaceSaver.isBlobSpaceSavable(blobRecord)) {
                    SpaceSaver.saveSpace(blobRecord)
                }
                clearPrefs()
                success()
            }
            200 -> {
                log("Verified blobs as uploaded = true, verified = true")
                updateRecordState(uploaded = true, verified = true)
                if (App.spaceSaver.isEnabled && SpaceSaver.isBlobSpaceSavable(blobRecord)) {
                    SpaceSaver.saveSpace(blobRecord)
                }
                clearPrefs()
                success()
            }
            else -> {
                log("Verified blobs failure as uploaded = false, verified = false")
                // For 453 the stored hashes are cleared only when both are non-empty. Other
                // failure codes keep them for the next attempt.
                if (response.code() == 453) {
                    if(fullFileMd5.isNotEmpty() && chunksMd5.isNotEmpty()) {
                        clearPrefs()
                    }
                }
                updateRecordState(uploaded = false, verified = false)
                logFailure("Unable to verify record upload for ${blobRecord.id}")
            }
        }
    }

    /**
     * Sets the upload flag and the verification status of this blob record.
     */
    fun updateRecordState(uploaded: Boolean, verified: Boolean) {
        // change code passed along with the record update
        val status = when {
            // Uses the same status mapping as the re-verify worker: 10014 when not uploaded, 10013
            // when uploaded but not verified, and 10015 when both are true.
            !uploaded -> 10014
            !verified -> 10013
            else -> 10015
        }
        val state = blobRecord.state
        // Unlike the re-verify worker, this writes through blobRecord.state directly, with no
        // StorageManifest type check.
        synchronized(state.lock) {
            state.beginUpdate(true, status)
            try {
                blobRecord.syncable = uploaded
                blobRecord.fileRecord?.syncable = uploaded
                blobRecord.verificationState = when {
                    verified -> VerificationState.VERIFIED
                    else -> VerificationState.NOT_VERIFIED
                }
            } finally {
                state.endUpdate(null)
            }
        }
    }

}
