/*
 * Collects everything a legacy-to-rewrite migration reads and writes: the account manifest, the
 * migration and space-saver databases, the manifest repository and the file sync manager. Most
 * methods are blocking worker-thread wrappers, and subclasses supply the client, server and
 * rewrite states, analytics and the local-only query. The account manifest is fetched lazily by
 * blocking on the given Single, and the profile, device and tracking values derive from it, so
 * whichever is read first pays that blocking cost. getMigrationState turns manifest streams into
 * running folder and file totals, while logMigrationReport writes one snapshot of account, legacy
 * and migrated data to the logger.
 */
package com.galtetor.app.migration.rewrite

import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import androidx.core.content.edit
import com.galtetor.app.App
import com.galtetor.core.rewrite.spacesaver.db.SpaceSaverMetaDocument
import com.galtetor.core.utilities.FileUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.rxkotlin.Flowables
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import unnamed.AccountManifest
import unnamed.AlbumRecord
import unnamed.AnalyticsEvent
import unnamed.BlobRecord
import unnamed.FileKind
import unnamed.FileSyncManager
import unnamed.LazyFactory
import unnamed.LegacyMigratable
import unnamed.ManifestKind
import unnamed.ManifestRepository2
import unnamed.MediaManifest
import unnamed.MediaDbWriter
import unnamed.MigrationReplicatorResult
import unnamed.MigrationState
import unnamed.MimeTypes
import unnamed.NetworkMonitor
import unnamed.RewriteMigrationLogger
import unnamed.RewriteStatus
import unnamed.SharingPrefs
import unnamed.SignupStatus
import unnamed.SpaceSaver
import unnamed.SpaceSaverDbWriter
import unnamed.StorageManifest
import unnamed.RecordChanges
import unnamed.SyncState2
import unnamed.getAllFileRecords
import unnamed.getFolderRecords
import unnamed.isComplete
import unnamed.sharedPreferences

/**
 * The constructor holds the collaborators shared by every method; spaceSaver and networkMonitor
 * are public, so subclasses and callers can reach them directly.
 */
abstract class MigrationRewriter(private val context: Context,
                                 private val accountManifestSingle: Single<AccountManifest>,
                                 private val migrationDb: MediaDbWriter,
                                 private val manifestRepository: ManifestRepository2,
                                 val spaceSaver: SpaceSaver,
                                 private val spaceSaverDb: SpaceSaverDbWriter,
                                 private val logger: RewriteMigrationLogger,
                                 private val fileSyncManager: FileSyncManager,
                                 val networkMonitor: NetworkMonitor) {

    /**
     * The initializer blocks the reading thread until the Single emits, and blockingGet rethrows
     * the Single's error to whoever first reads accountManifest.
     */
    private val accountManifestLazy = LazyFactory.createSynchronizedLazy {
        accountManifestSingle.blockingGet()
    }

    /**
     * Each read goes through the lazy, so touching userData, deviceInfo or trackingId on an
     * unfetched instance also triggers the blocking fetch.
     */
    val accountManifest: AccountManifest get() = accountManifestLazy.value

    private val userDataLazy = LazyFactory.createSynchronizedLazy {
        accountManifest.profileRecord
    }

    val userData get() = userDataLazy.value

    private val deviceInfoLazy = LazyFactory.createSynchronizedLazy {
        accountManifest.getOwnAccountRecord()
    }

    val deviceInfo get() = deviceInfoLazy.value

    private val trackingIdLazy = LazyFactory.createSynchronizedLazy {
        accountManifest.profileRecord.trackingId2
    }

    val trackingId get() = trackingIdLazy.value

    /**
     * The preferences file named "migration" is opened on first use; in this class only
     * saveDeletedIds writes to it.
     */
    private val migrationPrefsLazy = LazyFactory.createSynchronizedLazy {
        context.sharedPreferences("migration")
    }

    private val migrationPrefs get() = migrationPrefsLazy.value

    abstract fun queryLocalOnlyDocs(localOnlyIds: Set<String>): Single<MigrationReplicatorResult>

    abstract val clientState: MigrationState

    abstract val serverState: SyncState2

    abstract val migrationState: RewriteStatus

    abstract val migrationTag: String

    abstract val lastSyncTime: Long

    abstract val manifestSources: List<StorageManifest>

    abstract val isMigrationComplete: Boolean

    abstract val isFileSyncEnabled: Boolean

    fun isSpaceSaverEnabled() = spaceSaver.isEnabled

    @VisibleForTesting
    fun getMigrationState(): Flowable<Triple<Int, Int, Boolean>> {
        val primaryManifest = manifestRepository.getManifestAsync(ManifestKind.PRIMARY)
        // The same primary Single feeds the manifest, count and event streams, and the secondary
        // Single is used the same way below.
        val primaryCount = primaryManifest
                .flatMapObservable(StorageManifest::observeMediaUploadProgress)
                .toFlowable(BackpressureStrategy.LATEST)
        // The empty change set is emitted first so the combined stream gets a starting value here
        // before any real change arrives; without it no triple appears until both manifests have
        // produced an event.
        val primaryProgress = primaryManifest
                .flatMapPublisher { it.eventsFlowable }
                .startWith(Flowable.just(RecordChanges.createEmpty()))
        val secondaryManifest = manifestRepository.getManifestAsync(ManifestKind.FAKE)
        val secondaryCount = secondaryManifest
                .flatMapObservable(StorageManifest::observeMediaUploadProgress)
                .toFlowable(BackpressureStrategy.LATEST)
        val secondaryProgress = secondaryManifest
                .flatMapPublisher { it.eventsFlowable }
                .startWith(Flowable.just(RecordChanges.createEmpty()))
        // combineLatest emits only after all six sources have emitted once, then again on any
        // emission. The counts and events are ignored and only act as triggers, and each emission
        // recounts both manifests from scratch.
        return Flowables.combineLatest(
                primaryManifest.toFlowable(),
                secondaryManifest.toFlowable(),
                primaryCount,
                secondaryCount,
                primaryProgress,
                secondaryProgress
        ) { primary, secondary, _, _, _, _ -> compareManifestCounts(primary, secondary) }
    }

    abstract val rewriteProgress: SignupStatus

    @VisibleForTesting
    fun observeMigrationCounts(): Flowable<Pair<Int, Int>> {
        return migrationDb.observeMigrated()
    }

    abstract val deletedIds: Set<String>

    abstract fun report(event: AnalyticsEvent, properties: Map<String, Any> = emptyMap())

    abstract fun reportClientError(clientError: Pair<Int, String>,
                                   message: String,
                                   error: Throwable?,
                                   properties: Map<String, Any>)

    abstract fun handleAccountEvent(status: MigrationState)

    /**
     * Example: primary with 3 folders and 10 files, secondary with 1 folder and no files, gives
     * (4, 10, x), where x is true only if all 10 primary files are complete.
     */
    private fun compareManifestCounts(primaryManifest: MediaManifest,
                                      secondaryManifest: MediaManifest): Triple<Int, Int, Boolean> {
        val primaryFolders = primaryManifest.getFolderRecords()
        val secondaryFolders = secondaryManifest.getFolderRecords()
        val primaryFiles = primaryManifest.getAllFileRecords()
        val secondaryFiles = secondaryManifest.getAllFileRecords()
        // all() on an empty list is true, so a manifest with no file records counts as complete.
        val filesComplete = primaryFiles.all { it.isComplete() } &&
                secondaryFiles.all { it.isComplete() }
        return Triple(
                primaryFolders.size + secondaryFolders.size,
                primaryFiles.size + secondaryFiles.size,
                filesComplete
        )
    }

    @WorkerThread
    fun loadAccountManifest(): AccountManifest {
        return accountManifest
    }

    @WorkerThread
    fun getBlobScale(blobRecord: BlobRecord, resolution: FileKind): Float {
        // last(1f) yields 1f when the download emits nothing, otherwise its final value;
        // blockingGet rethrows any download error on the calling thread.
        return blobRecord.getOrCreateMipmap()
                .download2(resolution, fileSyncManager)
                .last(1f)
                .blockingGet()
    }

    @AnyThread
    fun logError(message: String, exception: Throwable) {
        logger.logError(message, exception)
    }

    @AnyThread
    fun log(message: String, logToFile: Boolean = true) {
        logger.logMessage(message, logToFile)
    }

    @WorkerThread
    fun loadManifest(manifestId: String): MediaManifest {
        return manifestRepository.getManifestById(manifestId).blockingGet()
    }

    @WorkerThread
    fun loadFileRecords(manifestId: String): List<AlbumRecord> {
        return loadManifest(manifestId).getAllFileRecords()
    }

    @WorkerThread
    fun loadAllManifests(): List<MediaManifest> {
        // toList waits for the shared manifest stream to complete, so this blocks until every
        // shared manifest has been emitted.
        return manifestRepository.observeSharedManifests().toList().blockingGet()
    }

    fun refreshManifests() {
        manifestRepository.clearCache()
    }

    @WorkerThread
    fun insertLegacyData(legacyData: List<LegacyMigratable>): Long {
        migrationDb.insertLegacy(legacyData)
        return migrationDb.countTotal()
    }

    @WorkerThread
    fun insertSpaceSaverMeta(spaceSaverMetaDocuments: List<SpaceSaverMetaDocument>) {
        spaceSaverDb.insertMetaDocuments(spaceSaverMetaDocuments)
    }

    @WorkerThread
    fun countMigratedDocuments(): Pair<Int, Int> {
        return migrationDb.countMigrated()
    }

    @WorkerThread
    fun countMigratedRecords(): Long {
        return migrationDb.countTotal()
    }

    @WorkerThread
    fun removeDocuments(documentIds: Set<String>) {
        migrationDb.removeDocuments(documentIds)
    }

    @WorkerThread
    fun countPendingDocuments() = migrationDb.countPending()

    /** Empties the migration database before the legacy data is written again. */
    @WorkerThread
    fun purgeMigrationDatabase() = migrationDb.purge()

    /** Whether the skippable migration errors (purge, replication, insert) may be passed over. */
    abstract fun isErrorSkippingEnabled(): Boolean

    /** The ids of the shared vaults this device holds. */
    fun sharedManifestIds(): Set<String> = SharingPrefs.getAvailableVaults(context)

    @WorkerThread
    fun countSpaceSaverDocuments() = spaceSaverDb.deleteAll()

    @Throws(InterruptedException::class, ExecutionException::class)
    fun runFileSync() {
        fileSyncManager.restartSync()
    }

    fun saveDeletedIds(deletedIds: Set<String>) {
        // putStringSet replaces the whole stored set, and the androidx edit extension applies the
        // change asynchronously by default.
        migrationPrefs.edit { putStringSet("deleted-ids", deletedIds) }
    }

    @WorkerThread
    fun logMigrationReport() {
        log("########## Account/Device Data ##########")
        log("final migration client state: $clientState")
        log("final migration server state: $serverState")
        log("tracking id: $trackingId")
        log("account status: ${accountManifest.profileRecord.accountStatus2}")
        log("app version name: 14.14.0")
        log("app version code: 6930")
        log("os sdk version: ${android.os.Build.VERSION.SDK_INT}")
        log("device id: ${deviceInfo.deviceId}")
        log("device: ${android.os.Build.MANUFACTURER} / ${android.os.Build.MODEL}")
        log("space saver enabled: ${spaceSaver.isEnabled}")
        log("internal storage available: ${FileUtils.getDataAvailableBytes()}")

        log("---------- Legacy Data ----------")
        // Manifests are reported in a fixed order: primary, then secondary, then each shared one.
        val sources = mutableListOf<MediaManifest>()
        sources.add(manifestRepository.getManifestAsync(ManifestKind.PRIMARY).blockingGet())
        sources.add(manifestRepository.getManifestAsync(ManifestKind.FAKE).blockingGet())
        // blockingIterable blocks while iterating until the shared stream emits each manifest and
        // completes.
        sources.addAll(manifestRepository.observeSharedManifests().blockingIterable())
        sources.forEach { manifest ->
            log("Manifest status for ${manifest.manifestId}:")
            val folderRecords = manifest.getFolderRecords()
            log("    total folder count (excluding trash folder): ${folderRecords.size}")
            // Special and regular counts split the same folder list, so they always add up to the
            // total logged above.
            log("    special folder count (excluding trash folder): ${folderRecords.count { it.specialType != null }}")
            log("    regular folder count: ${folderRecords.count { it.specialType == null }}")
            val fileRecords = manifest.getAllFileRecords()
            // Every blob of every record is summed, so the blob count can exceed the file count.
            val blobCount = fileRecords.sumBy { it.getBlobRecords().size }
            val (photoCount, videoCount, documentCount) = fileRecords
                    .map { runCatching { it.getFirstBlobRecord().mimetype }.getOrDefault("*/*") }
                    .fold(Triple(0, 0, 0)) { triple, mimeType ->
                        val (photoCount, videoCount, documentCount) = triple
                        when {
                            MimeTypes.isImage(mimeType) -> Triple(photoCount + 1, videoCount, documentCount)
                            MimeTypes.isVideo(mimeType) -> Triple(photoCount, videoCount + 1, documentCount)
                            else -> Triple(photoCount, videoCount, documentCount + 1)
                        }
                    }
            log("    total file count: ${fileRecords.size}")
            log("    blob count: $blobCount")
            log("    photo count: $photoCount")
            log("    video count: $videoCount")
            log("    document count: $documentCount")
        }

        log("********** Rewrite Data **********")
        // The total comes from countTotal and the album/file split from countMigrated, so the two
        // reads can disagree if the database changes between them.
        val totalDocuments = countMigratedRecords()
        val (albumDocuments, fileDocuments) = countMigratedDocuments()
        log("    migrated total documents count: $totalDocuments")
        log("    migrated album documents count: $albumDocuments")
        log("    migrated file documents count: $fileDocuments")
    }

    @WorkerThread
    fun ensureAccountSynced() {
        // When changeSetStore is null the lambda yields null without syncing; the exception is
        // thrown only when runWithRetry reports a failure. Each sync attempt is given a 5 second
        // limit.
        if (networkMonitor.runWithRetry(5) { accountManifest.changeSetStore?.syncBlockingSafely(5, TimeUnit.SECONDS, App.cachedValue) }.isFailure) {
            throw IllegalStateException("Unable to sync with Account manifest")
        }
    }

    companion object
}
