/*
 * Checks that an upload job may run and then hands it to a subclass's uploadFile. doWork reads the
 * blob and manifest ids from the input data and loads the manifest and its media record. It then
 * applies the account sync policy, the quota, memory and network-status checks, and confirms the
 * original file is on disk before calling uploadFile. The lateinit fields are assigned in doWork
 * in declaration order, and the preference keys are built from the first two. So the keys,
 * clearPrefs and failAndClear work only after both loads have succeeded. File errors go through
 * onFailure, which removes this upload's stored preference entries.
 */
package com.galtetor.core.sync.worker

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.CallSuper
import androidx.work.WorkerParameters
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import java.io.File
import unnamed.AccountPolicy
import unnamed.AnalyticsEvents
import unnamed.FieldRecord
import unnamed.FileKind
import unnamed.FileSyncManager
import unnamed.Logger2
import unnamed.ManifestId
import unnamed.MediaManifest
import unnamed.MediaRecord
import unnamed.MigrationApi
import unnamed.ScopedStorageMigrationManager
import unnamed.VerificationState
import unnamed.createSynchronizedLazy
import unnamed.isLowMemory

@Suppress("DEPRECATION")
internal abstract class BaseUploadWorker(
    context: Context,
    workerParams: WorkerParameters
) : BaseWorker(context, workerParams) {
    /**
     * Reading this, or any key built from it, before doWork assigns it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var manifest: MediaManifest
    internal lateinit var blobRecord: MediaRecord
    internal lateinit var originalFile: File

    val repository: FileSyncManager by createSynchronizedLazy {
        App.session.fileSyncManager
    }

    val prefs: SharedPreferences by createSynchronizedLazy {
        repository.syncPreferences
    }

    val config: ScopedStorageMigrationManager by createSynchronizedLazy {
        App.session.scopedStorageMigrationManager
    }

    /**
     * Each key is computed once, on first read, from manifest and record ids. For manifest "m1"
     * and record "b7", the key is "file_hash:m1:b7".
     */
    val fileHashKey: String by createSynchronizedLazy {
        "file_hash:${manifest.manifestId}:${blobRecord.id}"
    }

    val chunkInfoKey: String by createSynchronizedLazy {
        "chunk_info:${manifest.manifestId}:${blobRecord.id}"
    }

    val fullFileHashKey: String by createSynchronizedLazy {
        "full_file_hash:${manifest.manifestId}:${blobRecord.id}"
    }

    val chunkMd5Key: String by createSynchronizedLazy {
        "chunk_md5_hash:${manifest.manifestId}:${blobRecord.id}"
    }

    /**
     * Overrides must call super (enforced by CallSuper) so that the stored entries for this upload
     * are still removed.
     */
    @CallSuper
    open fun onFailure(e: Throwable?) {
        clearPrefs()
    }

    /**
     * The failure result carries the original input data as its output.
     */
    fun logFailure(message: String, e: Throwable? = null): Result = run {
        log(message, e)
        Result.failure(inputData)
    }

    fun success(): Result = Result.success(inputData)

    fun log(message: String, e: Throwable? = null) {
        Logger2.tag("FileSync:UploadWorker").error(e, message)
    }

    override fun doWork(): Result {
        // A missing id fails at once, without logging and without attaching input data.
        val blobId = inputData.getString(".blob_id") ?: return Result.failure()
        val manifestId = inputData.getString(".manifest_id") ?: return Result.failure()

        runCatching {
            manifest = repository.mediaManifests.getManifestById(manifestId).blockingGet()
        }.onFailure { e ->
            return logFailure("Cannot load manifest $manifestId", e)
        }

        runCatching {
            // The safe cast turns a record of another type into null, which reaches the throw. So
            // a missing record and a wrong-typed record both end in the same logged failure.
            blobRecord = manifest.getRecordById<FieldRecord>(blobId) as? MediaRecord ?: throw IllegalArgumentException("Blob record: $blobId")
        }.onFailure { e ->
            return logFailure("Cannot load blob record for $blobId", e)
        }

        // Check that it's ok to upload/backup our manifest.
        if (manifestId == ManifestId.PRIMARY.id) {
            // Only the PRIMARY and FAKE manifests are gated by account policy. Any other manifest
            // id skips this check.
            if (!AccountPolicy.canSyncAll(repository.accountSingle.blockingGet())) {
                return logFailure("Sync is not enabled for manifest $manifestId, stopping work for $blobId")
            }
        } else if (manifestId == ManifestId.FAKE.id) {
            if (!AccountPolicy.canSyncLimited(repository.accountSingle.blockingGet())) {
                return logFailure("Sync is not enabled for manifest $manifestId, stopping work for $blobId")
            }
        }

        // A viewable, pending, unverified record whose thumbnail and preview both exist skips the
        // quota check. It goes on even when the manifest is over quota.
        if (!blobRecord.isNonViewable && blobRecord.isPending &&
            blobRecord.verificationState == VerificationState.NOT_VERIFIED &&
            blobRecord.getOrCreateMipmap().exists2(FileKind.THUMBNAIL) && blobRecord.getOrCreateMipmap().exists2(
                FileKind.PREVIEW)) {
            // Re-upload mipmaps for verification.
            log("Queueing ${blobRecord.id} for mipmap re-upload and file reverification")
        } else if (repository.isOverQuota(manifestId)) {
            return logFailure("Over quota!!! Stopping upload task for Blob: $blobRecord")
        }

        // Check that the app is not low on memory.
        if (applicationContext.isLowMemory()) {
            log("Low on memory, retry again later.")
            // Retry lets WorkManager run the job again later instead of ending it.
            return Result.retry()
        }

        val canUploadCloudItems = App.accountStore.backupNetworkMonitor().status.run {
            when {
                // Manifest ids known to ManifestId need private-cloud permission. Every other id
                // needs shared-albums permission.
                ManifestId.contains(manifest.manifestId) -> isPrivateCloudAllowed()
                else -> isSharedAlbumsAllowed()
            }
        }
        if (!canUploadCloudItems) {
            // Postpone the upload until the network status allows it.
            return Result.retry()
        }

        runCatching {
            originalFile = blobRecord.getOrCreateMipmap().getFile(FileKind.ORIGINAL)
        }.onFailure { e ->
            App.appConfig.dispatchEvent(
                AnalyticsEvents.sysFileUploadErr,
                mapOf(
                    "step" to "blobFile_not_available",
                    "file_created" to blobRecord.fileRecord?.createdTime,
                    "exception" to e.cause
                )
            )
            // Gets the cause of the caught exception, not the exception itself.
            onFailure(e.cause)
            return logFailure("Error reading file")
        }

        // Check that our file has not been deleted or something.
        if (!originalFile.exists() || !originalFile.isFile) {
            val message = "File check failed: exists = ${originalFile.exists()}, isFile = ${originalFile.isFile}"
            App.appConfig.dispatchEvent(
                AnalyticsEvents.sysFileUploadErr,
                mapOf(
                    "step" to "file_not_on_disk",
                    "file_created" to blobRecord.fileRecord?.createdTime,
                    "exception" to message,
                    "exists" to originalFile.exists(),
                    "isFile" to originalFile.isFile,
                    "isDirectory" to originalFile.isDirectory
                )
            )
            val e = IllegalStateException(message)
            onFailure(e)
            return logFailure("Invalid file upload", e)
        }

        // Checked last, just before the upload starts. The failure returned here carries no input
        // data.
        if (isStopped) {
            log("Upload work is stopped, try again later.")
            return Result.failure()
        }

        return uploadFile()
    }

    abstract fun uploadFile(): Result

    /**
     * Each key is removed through its own editor. commit writes synchronously, so every removal is
     * saved before the next one starts.
     */
    internal fun clearPrefs() {
        prefs.edit().apply {
            remove(chunkInfoKey)
            commit()
        }
        prefs.edit().apply {
            remove(fileHashKey)
            commit()
        }
        prefs.edit().apply {
            remove(fullFileHashKey)
            commit()
        }
        prefs.edit().apply {
            remove(chunkMd5Key)
            commit()
        }
    }

    /**
     * Removes the stored entries for this upload first, then logs and returns a failure that
     * carries the input data.
     */
    internal fun failAndClear(message: String): Result = run {
        clearPrefs()
        logFailure(message)
    }

    companion object {
        /**
         * Shared by every worker instance. It is built once, on first use, by blocking on the
         * account to create its auth.
         */
        private val hashCacheLazy = createSynchronizedLazy {
            val auth = App.session.fileSyncManager.accountSingle.blockingGet().createAccountAuth()
            MigrationApi(auth)
        }

        fun getHashCache() = hashCacheLazy.value
    }
}
