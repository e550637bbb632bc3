/*
 * Writes a text log of a scoped-storage migration: per-blob events, running tallies kept in
 * migrationStats, end-of-run totals, and a summary of device, account and per-manifest record
 * counts. The success and failure methods update migrationStats before writing their line. Every
 * public method is synchronized on this logger, so a multi-line report is written in one piece
 * relative to the other calls. The summary reads the primary, fake and shared manifests with
 * blocking calls.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.galtetor.app.migration.storage.ScopedStorageMigrationException
import com.galtetor.core.utilities.FileUtils
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.subscribeBy
import java.io.IOException

class MigrationLogger(
    context: Context,
    val migrationStats: MigrationTracker,
    val accountManifest: AccountManifest,
    val mediaManifests: MediaManifests,
    val spaceSaver: SpaceSaver
) : FileLogger(context, "scoped-storage-migration", 102400L, 5242880L, 10) {

    /**
     * Every blob line is worker id, manifest id and blob id joined by colons, then the event, e.g.
     * w1:m2:b3:File migration success.
     */
    @Synchronized
    private fun logBlobEvent(workerId: String, manifestId: String, blobRecord: MediaRecord, logEvent: String) {
        log("$workerId:$manifestId:${blobRecord.id}:$logEvent")
    }

    @Synchronized
    fun logBlobStarted(workerId: String, manifestId: String, blobRecord: MediaRecord) {
        // A resolution counts as present only if its file exists, is a regular file and is
        // readable.
        val originalOK = blobRecord.getOrCreateMipmap().getFile(FileKind.ORIGINAL).let { it.exists() && it.isFile && it.canRead() }
        val previewOK = blobRecord.getOrCreateMipmap().getFile(FileKind.PREVIEW).let { it.exists() && it.isFile && it.canRead() }
        val thumbOK = blobRecord.getOrCreateMipmap().getFile(FileKind.THUMBNAIL).let { it.exists() && it.isFile && it.canRead() }
        logBlobEvent(
            workerId,
            manifestId, blobRecord, "Starting migration, mimetype: ${blobRecord.mimetype}, uploaded: ${blobRecord.isPending}, original exists: $originalOK, preview exists = $previewOK, thumbnail exists = $thumbOK"
        )
    }

    @Synchronized
    fun logBlobMigrated(workerId: String, manifestId: String, blobRecord: MediaRecord, resolution: FileKind) {
        // Counted once per call, separately from the file-level success that logFileMigrated
        // records.
        migrationStats.incrementBlobSuccessCount()
        logBlobEvent(workerId, manifestId, blobRecord, "File blob for resolution $resolution migrated")
    }

    @Synchronized
    fun logFileMigrated(workerId: String, manifestId: String, blobRecord: MediaRecord, bytesMigrated: Long) {
        migrationStats.recordFileSuccess(bytesMigrated)
        logBlobEvent(workerId, manifestId, blobRecord, "File migration success")
    }

    @Synchronized
    fun logBlobFailed(
        workerId: String, manifestId: String, blobRecord: MediaRecord, resolution: FileKind, error: Throwable
    ) {
        // Migration exceptions contribute their reason and message; IO and other errors are logged
        // through their string form.
        val errorDescription = when (error) {
            is ScopedStorageMigrationException -> "${error.reason}, ${error.message}"
            is IOException -> "Error accessing file: $error"
            else -> "Unknown error, $error"
        }
        // Only a failed original raises failedCount; preview or thumbnail failures are logged
        // without being counted.
        if (resolution == FileKind.ORIGINAL) migrationStats.incrementFailedCount()
        logBlobEvent(workerId, manifestId, blobRecord, "File blob migration for $resolution failed. Message = $errorDescription")
    }

    @Synchronized
    fun logMigrationTotals() {
        log("blobs migrated successfully: ${migrationStats.blobSuccessCount}")
        log("files migrated successfully: ${migrationStats.fileSuccessCount}")
        log("blobs failed: ${migrationStats.failedCount}")
        log("migrated bytes: ${FileUtils.formatAsFileSize(migrationStats.migratedBytes)}")
    }

    // region :: Summary

    @SuppressLint("CheckResult")
    @Synchronized
    fun logMigrationSummary(migrationSpecs: MigrationLogState) {
        log("final migration state: ${migrationSpecs.state}")
        log("trackingId: ${accountManifest.profileRecord.trackingId2}")
        log("account status: ${accountManifest.profileRecord.accountStatus2}")
        log("app version name: 14.14.0")
        log("app version code: 6930")
        log("ran migration version: ${migrationSpecs.migrationVersion}")
        log("os sdk version: ${Build.VERSION.SDK_INT}")
        log("device id: ${migrationSpecs.deviceId}")
        log("device: ${Build.MANUFACTURER} / ${Build.MODEL}")
        log("space saver enabled: ${spaceSaver.isEnabled}")
        log("internal storage available: ${FileUtils.formatAsFileSize(FileUtils.getDataAvailableBytes())}")

        val manifestsToAnalyze = mutableListOf<MediaManifest>()
        // blockingGet waits on the calling thread while this lock is held, so other logging calls
        // wait until the summary is done.
        manifestsToAnalyze.add(mediaManifests.getManifestAsync(ManifestId.PRIMARY).blockingGet())
        manifestsToAnalyze.add(mediaManifests.getManifestAsync(ManifestId.FAKE).blockingGet())
        // blockingIterable yields shared manifests until their stream completes, so the loop below
        // starts only after that.
        manifestsToAnalyze.addAll(mediaManifests.observeSharedManifests().blockingIterable())

        manifestsToAnalyze.forEach { manifest ->
            log("Manifest ${manifest.manifestId}:")
            // Counters are created per manifest, so each block reports only that manifest's
            // records.
            val fileCount = AttemptCounter()
            val videoCount = AttemptCounter()
            val photoCount = AttemptCounter()
            val documentCount = AttemptCounter()
            val blobCount = AttemptCounter()

            fun countFiles(item: AlbumRecord) {
                fileCount.count++
                val mimetype = runCatching { item.getFirstBlobRecord().mimetype }.getOrDefault("")
                // Each album record lands in exactly one of photo, video or document, so those
                // three add up to files count.
                when {
                    MimeTypes.isImage(mimetype) -> photoCount.count++
                    MimeTypes.isVideo(mimetype) -> videoCount.count++
                    else -> documentCount.count++
                }
                // Adds all blob ids of the record, so blobs count may differ from files count.
                blobCount.count += item.blobRecordIds.size
            }

            // The counts are read right after subscribing, so they cover only the AlbumRecord
            // items emitted synchronously during subscribe.
            manifest.recordsObservable.ofType<AlbumRecord>().subscribeBy(onNext = ::countFiles)
            log("    files count: ${fileCount.count}")
            log("    blobs count: ${blobCount.count}")
            log("    photos count: ${photoCount.count}")
            log("    videos count: ${videoCount.count}")
            log("    documents count: ${documentCount.count}")
        }
    }

    // endregion

    companion object
}
