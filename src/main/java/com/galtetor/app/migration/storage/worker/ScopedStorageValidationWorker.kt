package com.galtetor.app.migration.storage.worker

import android.content.Context
import android.os.Environment
import androidx.work.WorkerParameters
import com.getkeepsafe.core.android.api.ApiException
import com.galtetor.app.App
import java.io.File
import java.io.IOException
import unnamed.AccountSession
import unnamed.AnalyticsEvent2
import unnamed.AlbumRecord as BaseState
import unnamed.StorageManifest
import unnamed.blobRecords
import unnamed.ManifestKind
import unnamed.MediaManifest
import unnamed.MediaVariant
import unnamed.ScopedStorageReporter
import unnamed.StreamFactory
import unnamed.ScopedStorageMigrationState as ViewState
import unnamed.buildLookupKey
import unnamed.createSynchronizedLazy
import unnamed.mergeMaps
import unnamed.AnalyticsEvents

class ScopedStorageValidationWorker(
  context: Context,
  workerParams: WorkerParameters
) : BaseScopedStorageWorker(context, workerParams) {

  companion object {
    val fileWithoutManifestError = 200 to "file record with no manifest"
    val fileWithoutLocationError = 201 to "file record with no location"
    val fileWithoutMediaResourceError = 202 to "file record with no media resource"
    val missingBlobHashError = 203 to "missing hash on blob record"
    val missingBlobSizeError = 204 to "missing file size on blob record"
    val missingLocalFileError = 205 to "missing local file"
    val recordsWithNoOwnerError = 206 to "records with no owner"
    val ownerTrackingMismatchError = 207 to "record owner and tracking id mismatch"
    val insufficientStorageError = 208 to "insufficient device storage"
    val unreadableFileError = 209 to "file unreadable"
    val invalidMediaFileIdError = 210 to "invalid media file id"
    val manageStoragePermissionError = 211 to "manage external storage permission required"
  }

  val database by createSynchronizedLazy { App.session.mediaManifests }

  private val key by createSynchronizedLazy { App.key }

  override fun doWork(): Result {
    // Ensure we are in the correct state to run the validation worker
    if (repository.getMigrationState() != ViewState.STORAGE_VALIDATION) {
      logMessage("Incorrect state ${repository.getMigrationState()} for validation worker")
      repository.setMigrationState(ViewState.NONE)
      return Result.failure()
    }

    // Ensure the decryption key is properly initialized.
    val decryptionKey = runCatching { key }.getOrNull()
    // A throwing key lookup becomes null and is handled like an empty key. WorkManager counts
    // runAttemptCount from 0, so attempts 0 to 4 retry and the sixth run gives up and resets the
    // state.
    if ((decryptionKey == null || decryptionKey.isEmpty()) && runAttemptCount < 5) {
      logMessage("Key is not initialized properly. Retrying...")
      return Result.retry()
    } else if ((decryptionKey == null || decryptionKey.isEmpty()) && runAttemptCount >= 5) {
      logMessage("Unable to get initialized decryption key after $runAttemptCount tries.")

      // Reset the state for the next migration.
      repository.setMigrationState(ViewState.NONE)
      return Result.failure()
    }

    // Ensure the app has write storage permission, if not we should retry.
    val isStorageGranted = App.accountStore.storageAccess.isGranted()
    val isManageStorageRequired = ScopedStorageReporter.isManageStorageRequired()
    val isManageStorageGranted = ScopedStorageReporter.isStorageManagerGranted()
    // Missing storage access is retried on the same five-retry budget as the key check.
    if (!isStorageGranted && runAttemptCount < 5) {
      logMessage("App does not have storage permissions to migrate. Retrying...")
      return Result.retry()
    } else if (!isStorageGranted && runAttemptCount >= 5) {
      logMessage("Unable to get storage premission after $runAttemptCount " +
          "tries. Resetting migration state.")
      repository.setMigrationState(ViewState.NONE)
      return Result.failure()
    } else if (isManageStorageRequired && !isManageStorageGranted) {
      reportConstraintFailure(
          manageStoragePermissionError,
          "Unable to proceed with migration due to Scoped Storage, " +
              "isRequired = $isManageStorageRequired, " +
              "isGranted = $isManageStorageGranted"
      )
      repository.setMigrationState(ViewState.NONE)
      return Result.failure()
    }

    logMessage("App has storage access permissions, proceeding with additional data validation.")

    // Ensure data validity before proceeding with migration
    val primaryManifest = database.getManifestAsync(ManifestKind.PRIMARY).blockingGet()
    // The manifest checks report their own failure, and they leave migrationState unchanged,
    // unlike the permission failures above.
    if (!validateManifest(primaryManifest)) {
      return Result.failure()
    }

    val fakeManifest = database.getManifestAsync(ManifestKind.FAKE).blockingGet()
    if (!validateManifest(fakeManifest)) {
      return Result.failure()
    }

    val sharedManifests = database.observeSharedManifests().toList().blockingGet()
    // forEach is inline, so this return leaves doWork on the first invalid shared manifest.
    sharedManifests.forEach { manifest ->
      if (!validateManifest(manifest)) {
        return Result.failure()
      }
    }

    // Fail if there is insufficient space for the migration.
    val migrationRequirements = repository.computeStorageStats()
    logMessage("Computed storage requirements: $migrationRequirements")
    if (!migrationRequirements.hasEnoughStorage) {
      val isEmulated = Environment.isExternalStorageEmulated(App.rootDir)
      reportConstraintFailure(
          insufficientStorageError,
          "Insufficient storage, required = ${migrationRequirements.spaceRequired}, " +
              "available = ${migrationRequirements.spaceAvailable}, emulated storage = $isEmulated"
      )
      return Result.failure()
    }

    // Ensure all files can be decrypted properly
    val (primaryAreReadable, primaryUnreadable) = checkFilesReadable(primaryManifest)
    if (!primaryAreReadable) {
      reportConstraintFailure(
          unreadableFileError,
          "Files in primary manifest cannot be read, count = $primaryUnreadable"
      )
      return Result.failure()
    }

    val (secondaryAreReadable, secondaryUnreadable) = checkFilesReadable(fakeManifest)
    if (!secondaryAreReadable) {
      reportConstraintFailure(
          unreadableFileError,
          "Files in secondary manifest cannot be read, count = $secondaryUnreadable"
      )
      return Result.failure()
    }

    sharedManifests.forEach { manifest ->
      val (areReadable, unreadableCount) = checkFilesReadable(manifest)
      if (!areReadable) {
        reportConstraintFailure(
            unreadableFileError,
            "Files in shared manifest ${manifest.manifestId} cannot be read, count = $unreadableCount"
        )
        return Result.failure()
      }
    }

    // Validation passed, mark the migration as started.
    logMessage("User manifest data and storage validated, removing previous migration stats")
    // Stats are cleared before the state becomes STARTED, so the started event below reports fresh
    // stats.
    repository.resetMigrationStats()

    logMessage("Setting migration state to started for proceeding with migration")
    repository.setMigrationState(ViewState.STARTED)

    // Report that the migration had started.
    manager.logEvent(
        AnalyticsEvents.migrationScopedStarted,
        mergeMaps(
            repository.buildMigrationStats(),
            mapOf(
                "storage manifest count" to sharedManifests.size + 2, // primary, secondary, shared
                "total file count" to migrationRequirements.filesCount,
                "total file size" to migrationRequirements.filesSizeTotal
            )))

    return Result.success()
  }

  /**
   * Returns false if the [MediaManifest] contains data that may cause errors during the
   * migration. Also sends out a report indicating the type of error encountered.
   */
  fun validateManifest(manifest: MediaManifest): Boolean {
    runCatching {
      manifest.loadManifest()
    }

    val manifestId = manifest.manifestId

    val items = manifest.recordsObservable.toList().blockingGet()
    // Only BaseState records are validated; other record types are ignored. The checks below stop
    // at the first failing rule, so only one error is reported for each manifest.
    val files = items.filterIsInstance<BaseState>()

    // Find any files that do not have a manifest.
    val noManifestRecords = files.filter {
      it.state !is StorageManifest
    }

    if (noManifestRecords.isNotEmpty()) {
      reportManifestFailure(
          fileWithoutManifestError,
          manifestId,
          "Files with no manifest found in $manifestId, count = ${noManifestRecords.size}"
      )
      return false
    }

    // Find any files that do not have a location (folder).
    val noLocationRecords = files.filter {
      it.locationRecord == null
    }

    if (noLocationRecords.isNotEmpty()) {
      reportManifestFailure(
          fileWithoutLocationError,
          manifestId,
          "Files with no folder found in $manifestId, count = ${noLocationRecords.size}"
      )
      return false
    }

    // Find any files that do not have a media resource.
    val noUiResourceRecords = files.filter {
      it.blobRecords.isEmpty()
    }

    if (noUiResourceRecords.isNotEmpty()) {
      reportManifestFailure(
          fileWithoutMediaResourceError,
          manifestId,
          "Files with no media resources found in $manifestId, count = ${noUiResourceRecords.size}"
      )
      return false
    }

    // Find any files that have missing blob sizes.
    val withMediaRecords = files.filter {
      it.blobRecords.isNotEmpty()
    }

    // A file is counted once even when several of its blobs have a zero size.
    val missingBlobSize = withMediaRecords.filter { fileRecord ->
      fileRecord.blobRecords
          .any {
            // An empty blob is allowed when its hash is the SHA-1 of empty content.
            it.size == 0L && !it.hash.equals("da39a3ee5e6b4b0d3255bfef95601890afd80709", ignoreCase = true)
          }
    }

    if (missingBlobSize.isNotEmpty()) {
      reportManifestFailure(
          missingBlobSizeError,
          manifestId,
          "Files with no size found in $manifestId, count = ${missingBlobSize.size}"
      )
      return false
    }

    // Find any files that have missing blob hashes.
    val missingBlobHash = files.filter { fileRecord ->
      fileRecord.blobRecords
          .any {
            it.hash.isBlank()
          }
    }

    if (missingBlobHash.isNotEmpty()) {
      reportManifestFailure(
          missingBlobHashError,
          manifestId,
          "Files with no hash on record found in $manifestId, count = ${missingBlobHash.size}"
      )
      return false
    }

    // Find any that have missing or blank owners
    val emptyOwnerRecords = files.filter {
      it.owner.isNullOrBlank()
    }

    if (emptyOwnerRecords.isNotEmpty()) {
      reportManifestFailure(
          recordsWithNoOwnerError,
          manifestId,
          "Records with no owner found in $manifestId, count = ${emptyOwnerRecords.size}"
      )
      return false
    }

    // Find mismatched owners in the primary and fake manifests
    if (manifest.manifestId == ManifestKind.PRIMARY.id || manifest.manifestId == ManifestKind.FAKE.id) {
      val trackingId = repository.getTrackingId()
      val ownerMismatchRecords = files.filter {
        it.owner != trackingId
      }

      if (ownerMismatchRecords.isNotEmpty()) {
        reportManifestFailure(
            ownerTrackingMismatchError,
            manifestId,
            "Records with owner and tracking ID mismatch found in $manifestId, " +
                "count ${ownerMismatchRecords.size}"
        )
        return false
      }
    }

    // Find any unsynced files that don't have actual files on the local file system.
    val unsyncedRecords = files.filter { !it.isSynced() }

    val missingSyncedFiles = unsyncedRecords.filter { fileRecord ->
      fileRecord.blobRecords
          .any {
            val mipmap = it.getOrCreateMipmap()
            // A null file from the mipmap counts as missing, the same as a file that does not
            // exist.
            mipmap.getFile(MediaVariant.ORIGINAL)?.exists() != true
          }
    }

    if (missingSyncedFiles.isNotEmpty()) {
      reportManifestFailure(
          missingLocalFileError,
          manifestId,
          "Local file records with no files found in $manifestId, count = ${missingSyncedFiles.size}"
      )
      return false
    }

    // Find any files whose media file id is missing or blank.
    val invalidMediaFileIds = files.mapNotNull {
      // The ids of the offending files are collected, so the reported count is a count of files,
      // not blobs.
      if (buildLookupKey(it).isNullOrBlank()) it.id else null
    }

    if (invalidMediaFileIds.isNotEmpty()) {
      reportManifestFailure(
          invalidMediaFileIdError,
          manifestId,
          "Invalid media file IDs detected in $manifestId, count = ${invalidMediaFileIds.size}"
      )
      return false
    }

    return true
  }

  /**
   * Attempt to read all files in a given manifest.
   *
   * @return Whether all files in the manifest can be read, and the count of unreadable blobs
   */
  fun checkFilesReadable(manifest: MediaManifest): Pair<Boolean, Int> {
    // This is a set of blob ids, so a blob id seen twice is counted once in the reported total.
    val unreadable = mutableSetOf<String>()

    val items = manifest.recordsObservable
        .ofType(BaseState::class.java)
        .toList()
        .blockingGet()

    items.forEach { accountFile ->
      accountFile.blobRecords.forEach { mediaFile ->
        val mipmap = mediaFile.getOrCreateMipmap()
        val file = mipmap.getFile(MediaVariant.ORIGINAL)

        // Ensure the file exists, we only care about files that are copied into the app's internal
        // files directory.
        if (file.exists() && repository.isGaltetorFile(file)) {
          if (!isFileReadable(accountFile.id, mediaFile.id, file)) {
            unreadable.add(mediaFile.id)
          }
        }
      }
    }

    val isValid = unreadable.isEmpty()
    return isValid to unreadable.size
  }

  /**
   * Check if a [File] can be read by attempting to decrypt it, this is rather heavy but easily
   * the best way to ensure a file is readable.
   *
   * @return True if the file can be read, false otherwise
   */
  fun isFileReadable(fileId: String, blobId: String, file: File): Boolean {
    // Anything that is not a regular file fails without any decrypt attempt.
    if (!file.isFile || file.isDirectory) {
      logMessage("Invalid file $fileId-$blobId, isFile = ${file.isFile}, " +
          "isDirectory = ${file.isDirectory}")
      return false
    }

    val retryMax = 3
    val retryableExceptions: Set<Class<out Throwable>> = setOf(IOException::class.java)
    val result = runCatching {
      var lastError: Throwable = IllegalStateException("Retry function did not complete with result")
      // This makes up to three tries (attempt 0, 1, 2) with no delay between them.
      for (attempt in 0 until retryMax) {
        try {
          logMessage("Attempting to access file $fileId-$blobId " +
              "${file.absolutePath}, attempt = $attempt")
          logMessage("${file.absolutePath}, encrypted file size = ${file.length()}")

          // This will throw an exception if it could not be read.
          StreamFactory.openEncryptedInput(file, key).use { input ->
            input.read()
          }
          logMessage("File $fileId-$blobId ${file.absolutePath} " +
              "first byte successfully read, attempt = $attempt")

          // This leaves the runCatching block with true; the loop does not continue.
          return@runCatching true
        } catch (t: Throwable) {
          // Only exceptions of a retryable type are retried, anything else fails right away.
          if (retryableExceptions.none { it.isInstance(t) } || (t is ApiException && !t.isServerError)) {
            throw t
          }
          lastError = t
        }
      }
      // This is reached only after three retryable failures. The last error is rethrown, and
      // runCatching captures it.
      throw lastError
    }

    // A failure after all tries means the file can't be read.
    return result.getOrNull() ?: false
  }
}
