/*
 * Re-checks pending records of one manifest against the server and stores the outcome on each
 * record. doWork keeps records whose improvedVerificationCounter is below the store's
 * verificationCounter and checks the local original file and its hash. It then calls verifyFile
 * and maps the status code to a state change through updateVerificationState. Local failures send
 * a sysFileVerificationErr event and go through markUnverified instead. Both paths stamp the
 * record with the current counter, which keeps it out of later runs until the counter rises.
 */
package com.galtetor.core.sync.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import unnamed.AccountPolicy
import unnamed.AnalyticsEvents
import unnamed.FileKind
import unnamed.FileSpec
import unnamed.Logger2
import unnamed.LocalManifestStore
import unnamed.MediaRecord
import unnamed.MigrationApi
import unnamed.VerificationState

internal class HashedVerifyWorker(
    context: Context,
    params: WorkerParameters
) : BaseWorker(context, params) {
    /**
     * Created lazily, so account auth is fetched only once a record reaches the network call.
     */
    private val verifyService: MigrationApi by lazy { createVerifyService() }

    override fun doWork(): Result {
        val store = LocalManifestStore(applicationContext)
        // Read once per run and written onto every record handled, whether it passed or failed.
        val counter = store.verificationCounter()
        val manifestId = inputData.getString(".manifest_id")
            ?: return Result.failure()
        val manifest = App.session.mediaManifests.getManifestById(manifestId).blockingGet()
        val settings = App.accountStore.accountManifests.manifestV2

        // When policy disallows sync, the work fails without marking verification complete, so
        // nothing is stored for this manifest.
        if (!AccountPolicy.canSyncManifest(manifestId, settings)) {
            Logger2.tag("HashedVerifyWorker").info("Sync is disabled for $manifestId, not performing hashed verification")
            return Result.failure()
        }

        // With counter 3, a record stamped 2 is kept and one stamped 3 is dropped; after this run
        // every handled record carries 3.
        val validRecords = manifest.recordsObservable
            .ofType(MediaRecord::class.java)
            .filter(::isPending)
            .filter(::hasOriginalBlob)
            .filter { record -> isBelowVerificationCounter(counter, record)}
            .toList()
            .blockingGet()

        Logger2.tag("HashedVerifyWorker").info("${validRecords.size} found for improved reverification for manifest: $manifestId.")
        if (validRecords.isEmpty()) {
            Logger2.tag("HashedVerifyWorker").info("No records to reverify. Marking improved reverification as complete.")
            store.markVerificationComplete(manifestId)
            return Result.success()
        }

        for (record in validRecords) {
            // Stopping returns failure before the current record is touched. Records already
            // handled keep their new counter and are skipped on the next run.
            if (isStopped) {
                 return Result.failure()
            }

            // Each local check below follows one pattern: report a step name, stamp the counter
            // through markUnverified, then move to the next record. A local problem therefore
            // never causes a retry.
            val file = try {
                record.getOrCreateMipmap().getFile(FileKind.ORIGINAL)
            } catch (e : Exception) {
                App.appConfig.dispatchEvent(
                    AnalyticsEvents.sysFileVerificationErr, mapOf(
                        "step" to "blobFile_not_available",
                        "file_created" to (record.fileRecord?.createdTime),
                        "exception" to e.message
                    )
                )
                markUnverified(record, counter)
                continue
            }

            // Check that the blob file is present
            if (!file.exists() || !file.isFile) {
                // Both flags go into the message because either one alone fails the check.
                var message = "File check failed: "
                message += "exists = ${file.exists()}"
                message += ", isFile = ${file.isFile}"

                App.appConfig.dispatchEvent(
                    AnalyticsEvents.sysFileVerificationErr, mapOf(
                        "step" to "blobFile_not_available",
                        "file_created" to (record.fileRecord?.createdTime),
                        "exception" to message
                    )
                )

                markUnverified(record, counter)
                continue
            }

            val hash = try {
                FileSpec.fromFile(file)
            } catch (e : Exception) {
                App.appConfig.dispatchEvent(
                    AnalyticsEvents.sysFileVerificationErr, mapOf(
                        "step" to "blob_hash_read_error",
                        "file_created" to (record.fileRecord?.createdTime),
                        "exception" to e.message
                    )
                )
                markUnverified(record, counter)
                continue
            }

            // Check that the record has a hash
            if (record.hash.isBlank()) {
                App.appConfig.dispatchEvent(
                    AnalyticsEvents.sysFileVerificationErr, mapOf(
                        "step" to "no_manifest_hash",
                        "file_created" to (record.fileRecord?.createdTime),
                    )
                )
                markUnverified(record, counter)
                continue
            }

            // Check that the MD5 can be computed
            if (hash.chunksMd5.isBlank()) {
                App.appConfig.dispatchEvent(
                    AnalyticsEvents.sysFileVerificationErr, mapOf(
                        "step" to "chunk_md5_calculation",
                        "file_created" to (record.fileRecord?.createdTime)
                    )
                )
                markUnverified(record, counter)
                continue
            }

            // Verify hash hasn't changed
            if (hash.hash != record.hash) {
                App.appConfig.dispatchEvent(
                    AnalyticsEvents.sysFileVerificationErr, mapOf(
                        "step" to "hash_mismatch",
                        "file_created" to (record.fileRecord?.createdTime),
                        "expected_hash" to record.hash,
                        "computed_hash" to hash.hash
                    )
                )
                markUnverified(record, counter)
                continue
            }

            // Send verify request
            Logger2.tag("HashedVerifyWorker").info("Re-verifying ${record.id} with improved verification endpoint")
            // A thrown call error returns retry at once. Records before this one already carry the
            // counter, so the rerun only revisits the rest.
            val response = try {
                verifyService.verifyFile(
                    manifestId,
                    record.id,
                    hash.hash,
                    hash.chunksMd5
                ).execute()
            } catch (ignored: Throwable) {
                return Result.retry()
            }

            // The status code alone decides the outcome. 200 keeps the record syncable and
            // verified, and 454 to 456 keep it syncable but not verified. Every other code, server
            // errors included, marks it neither syncable nor verified.
            when (response.code()) {
                200 -> {
                    // file exists on server
                    Logger2.tag("HashedVerifyWorker").info("Verify success for ${record.id}")
                    updateVerificationState(
                        record,
                        uploaded = true,
                        verified = true,
                        improvedVerification = counter
                    )
                }
                454, 455, 456 -> {
                    // thumbnail or preview missing from server
                    updateVerificationState(
                        record,
                        uploaded = true,
                        verified = false,
                        improvedVerification = counter
                    )
                    Logger2.tag("HashedVerifyWorker").info("Missing preview or thumbnail for ${record.id}")
                    App.appConfig.trackEventSimple(AnalyticsEvents.sysFileReverifyPartiallyMissing)
                }
                else -> {
                    // file missing from server
                    Logger2.tag("HashedVerifyWorker").info("Missing all files for ${record.id}")
                    updateVerificationState(
                        record,
                        uploaded = false,
                        verified = false,
                        improvedVerification = counter
                    )
                    App.appConfig.trackEventSimple(AnalyticsEvents.sysFileReverifyMissing)
                }
            }

        }
        Logger2.tag("HashedVerifyWorker").info("Finished improved verification for ${manifest.manifestId}, marking as done.")
        // Reached only after every record was handled; records turned away by local checks count
        // as handled.
        store.markVerificationComplete(manifestId)

        return Result.success()
    }

    /**
     * Only the counter changes; verificationState and the syncable flags stay as they were. The
     * update runs under the state's lock, between beginUpdate and endUpdate.
     */
    fun markUnverified(blobRecord: MediaRecord, improvedVerificationCounter : Int) {
        val store = blobRecord.state
        synchronized(store.lock) {
            store.beginUpdate(true, 10004)
            try {
                blobRecord.improvedVerificationCounter = improvedVerificationCounter
            } finally {
                store.endUpdate(null)
            }
        }
    }

    fun updateVerificationState(blobRecord: MediaRecord, uploaded: Boolean, verified: Boolean, improvedVerification: Int) {
        // uploaded is tested first: (false, false) gives 10014, (true, false) gives 10013 and
        // (true, true) gives 10015.
        val updateType = when {
            !uploaded -> 10014
            !verified -> 10013
            else -> 10015
        }
        val store = blobRecord.state
        synchronized(store.lock) {
            store.beginUpdate(true, updateType)
            try {
                // The record and its fileRecord, when present, get the same syncable value.
                blobRecord.syncable = uploaded
                blobRecord.fileRecord?.apply {
                    syncable = uploaded
                }
                blobRecord.verificationState = when {
                    verified -> VerificationState.VERIFIED
                    else -> VerificationState.NOT_VERIFIED
                }
                blobRecord.improvedVerificationCounter = improvedVerification
            } finally {
                // endUpdate sits in finally, so the update begun above is closed even if a setter
                // throws.
                store.endUpdate(null)
            }
        }
    }

    private companion object {
        private fun isPending(record: MediaRecord): Boolean {
            return record.isPending
        }

        private fun hasOriginalBlob(record: MediaRecord): Boolean {
            return record.getViewableMedia().isReady(FileKind.ORIGINAL)
        }

        /**
         * Strictly less than, so a record already stamped with the current counter is excluded.
         */
        private fun isBelowVerificationCounter(counter: Int, record: MediaRecord): Boolean {
            return record.improvedVerificationCounter < counter
        }

        private fun createVerifyService(): MigrationApi {
            return MigrationApi(
                App.accountStore.accountManifests.manifestV2Single()
                    .blockingGet()
                    .createAccountAuth()
            )
        }
    }
}
