/*
 * Checks every pending media record of one manifest against the server and rewrites each record's
 * upload and verification flags from the response code. performWork reads ".manifest_id" from the
 * input data and loads that manifest and the account record. It stops with failure when the id is
 * missing or AccountPolicy disallows sync. It then walks the pending records oldest first, calls
 * verifyFile through uploadApi for each, and passes the result to updateRecord. LocalManifestStore
 * records which records are processed and when the manifest is complete, and uses the same store
 * to skip excluded ones.
 */
package com.galtetor.core.sync.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import unnamed.AccountPolicy
import unnamed.LazyFactory
import unnamed.Logger2
import unnamed.LocalManifestStore
import unnamed.MediaRecord
import unnamed.MigrationApi
import unnamed.StorageManifest
import unnamed.VerificationState

/**
 * Performs a re-verification of files with the server, to ensure that all files,
 * hashes etc exist and are correct
 */
class FileReverifyWorker(context: Context, workerParameters: WorkerParameters) :
        BaseWorker(context, workerParameters) {

    /**
     * Built on first access and shared after that; the first use blocks while the account is
     * fetched to create the request signer.
     */
    val uploadApi: MigrationApi by LazyFactory.createSynchronizedLazy {
        val requestSigner = App.session.fileSyncManager.accountSingle
                .blockingGet()
                .createAccountAuth()
        MigrationApi(requestSigner)
    }

    override fun performWork(): Result {

        val localManifests = LocalManifestStore(applicationContext)

        val manifestId = inputData.getString(".manifest_id")
            ?: return Result.failure()

        val manifest = App.session.mediaManifests.getManifestById(manifestId)
                .blockingGet()

        val accountRecord = App.accountStore.accountManifests.manifestV2Single()
                .blockingGet()

        if (!AccountPolicy.canSyncManifest(manifestId, accountRecord)) {
            Logger2.tag("FileReverifyWork").d("Sync is disabled for $manifestId, not performing verification")
            return Result.failure()
        }

        // Sorting by createdTime makes records processed oldest first. Records that are not
        // pending, or that the local store excludes by creation time, are dropped.
        val pendingRecords = manifest.recordsObservable
                .ofType(MediaRecord::class.java)
                .sorted { a, b -> a.createdTime.compareTo(b.createdTime) }
                .filter {  it.isPending }
                .filter { !localManifests.isExcluded(it.createdTime) }
                .toList()
                .blockingGet()

        Logger2.tag("FileReverifyWork").d("${pendingRecords.size} found for re-verify")
        // With nothing pending the manifest is still marked complete, so an empty check counts as
        // a finished pass.
        if (pendingRecords.isEmpty()) {
            Logger2.tag("FileReverifyWork").d("No records for hash re-verify. Marking as complete")
            localManifests.markComplete(manifestId, true)
            return Result.success()
        }

        pendingRecords.forEach { record ->
            Logger2.tag("FileReverifyWork").d("Verifying blob uploaded for ${record.id}")

            val response = try {
                uploadApi.verifyFile(manifestId, record.id).execute()
            } catch (t: Throwable) {
                null
            }

            if (response == null) {
                // forEach is inline, so this returns from performWork itself. Records handled
                // earlier in the loop keep their updated state and processed marks, and the retry
                // starts over from the remaining pending list.
                return Result.retry()
            }

            when (response.code()) {
                // These codes count as uploaded but not verified. The record is marked processed
                // and, if its state is not VERIFIED, goes back to the sync manager.
                454, 455, 456 -> {
                    updateRecord(record, uploaded = true, verified = false)
                    localManifests.markProcessed(record.createdTime)
                    Logger2.tag("FileReverifyWork").d("Missing preview or thumbnail for ${record.id}")
                    if (record.verificationState != VerificationState.VERIFIED) {
                        Logger2.tag("FileReverifyWork").d("Queue ${record.id} for re-upload")
                        App.session.fileSyncManager.getUploadStatus(record)
                    }
                }
                200 -> {
                    Logger2.tag("FileReverifyWork").d("Verify success for ${record.id}")
                    updateRecord(record, uploaded = true, verified = true)
                    localManifests.markProcessed(record.createdTime)
                }
                else -> {
                    // Any other code clears the upload flag. Unlike the two branches above, this
                    // branch does not call markProcessed.
                    Logger2.tag("FileReverifyWork").d("Missing all files for ${record.id}")
                    updateRecord(record, uploaded = false, verified = false)
                    if (record.verificationState != VerificationState.VERIFIED) {
                        Logger2.tag("FileReverifyWork").d("Queue ${record.id} for re-upload")
                        App.session.fileSyncManager.getUploadStatus(record)
                    }
                }
            }
        }

        // Reached only when every record got a response, whatever its code.
        localManifests.markComplete(manifestId, true)
        return Result.success()
    }

    /**
     * Sets the upload flag and the verification status of this blob record.
     */
    fun updateRecord(blobRecord: MediaRecord, uploaded: Boolean, verified: Boolean) {
        // change code passed along with the record update
        val status = when {
            // The codes depend only on the two flags: not uploaded gives 10014, uploaded but not
            // verified gives 10013, and both true gives 10015.
            !uploaded -> 10014
            !verified -> 10013
            else -> 10015
        }
        (blobRecord.state as? StorageManifest)?.let { manifest ->
            synchronized(manifest.lock) {
                // All three field writes happen between beginUpdate and endUpdate under the
                // manifest lock. The finally block closes the update even if a write throws.
                manifest.beginUpdate(true, status)
                try {
                    blobRecord.syncable = uploaded
                    blobRecord.fileRecord?.syncable = uploaded
                    blobRecord.verificationState = when {
                        verified -> VerificationState.VERIFIED
                        else -> VerificationState.NOT_VERIFIED
                    }

                } finally {
                    manifest.endUpdate(null)
                }
            }
        }
    }

    companion object {
    }

}
