/*
 * Presenter for a migration cleanup diagnostics screen that mirrors migration state, media counts
 * and background worker status into a MigrationScanView. attachView wires three tracked Rx streams
 * into the view and adds a forever LiveData observer on the unique cleanup work, which detachView
 * removes. The other public methods are driven by the view. They queue worker actions through the
 * cleanup manager, purge documents from the media store, check stored albums and files against
 * fixed expected counts, and write an ERROR client migration state before purging.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.couchbase.lite.Expression
import com.couchbase.lite.UnitOfWork
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles

@SuppressLint("RestrictedApi", "VisibleForTests")
class MigrationCleanupPresenter(
    private val accountManifestRepository: AccountManifestRepository,
    private val cleanupManager: CleanupManager,
    private val workManager: WorkManager,
    private val mediaDatabase: MediaMetaStore,
    private val mediaRepository: AlbumRepository4,
) : BasePresenter2<MigrationScanView>() {
    /**
     * Kept so that detachView can remove the observer added in attachView; it is null until the
     * first attach.
     */
    private var cleanupWorkInfo: LiveData<List<WorkInfo>>? = null

    override fun attachView(view: MigrationScanView) {
        super.attachView(view)
        // startWith makes the state emit once immediately, then again on each matching manifest
        // change. Every emission re-reads all three statuses from cleanupManager rather than using
        // the change itself.
        RxUtils2.subscribeFlowableTracked(accountManifestRepository.manifestV2Single()
            .flatMapPublisher { observeManifestChanges(it) }
            .startWith(Any()).map { createCleanupState() },
            disposables
                ) { bindCleanupState(view, it) }
        RxUtils2.subscribeFlowableTracked(cleanupManager.observeMigrationStatus(),
            disposables
                ) { bindCleanupFlags(view, it) }
        // Both counts start at zero until the count stream delivers its first pair.
        view.showAlbumCount(0)
        view.showFileCount(0)
        RxUtils2.subscribeFlowableTracked(cleanupManager.observeMediaCounts(),
            disposables
                ) { bindCleanupCounts(view, it) }
        // Shows "No worker queued" before the LiveData delivers its first list.
        onCleanupWorkerUpdate(emptyList())
        val workInfo = workManager.getWorkInfosForUniqueWorkLiveData("REWRITE_MIGRATION_CLEANUP_UNIQUE_NAME")
        // observeForever is not tied to any lifecycle, so the observer stays active until
        // detachView removes it.
        workInfo.observeForever(::onCleanupWorkerUpdate)
        cleanupWorkInfo = workInfo
    }

    override fun detachView() {
        super.detachView()
        cleanupWorkInfo?.removeObserver(::onCleanupWorkerUpdate)
    }

    /**
     * Checks run in priority order, after cancelled entries are dropped. Any running entry wins
     * over failures. With a failed entry, the failed entries' "name:" tags are listed, so a tag
     * "name:upload" shows "Cleanup failure > upload". The status changes only on a match or when
     * every entry succeeded.
     */
    private fun onCleanupWorkerUpdate(work: List<WorkInfo>?) {
        val workList = work?.filterNot { w -> w.state == WorkInfo.State.CANCELLED } ?: emptyList()
        when {
            workList.isEmpty() -> view?.showStatus("No worker queued")
            workList.any { it.state == WorkInfo.State.RUNNING } -> view?.showStatus("Cleanup worker running")
            workList.any { it.state == WorkInfo.State.FAILED } -> {
                workList.asSequence()
                    .filter { it.state == WorkInfo.State.FAILED }
                    .flatMap { it.tags }
                    .filter { it.startsWith("name:") }
                    .toList()
                    .joinToString { it.replace("name:", "") }
                    .let { failures ->
                        view?.showStatus("Cleanup failure > $failures")
                    }
            }
            // At this point entries can only be enqueued, blocked or succeeded.
            workList.any { it.state != WorkInfo.State.SUCCEEDED } -> {
                if (workList.any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.BLOCKED}) view?.showStatus("Cleanup work queued")
            }
            else -> view?.showStatus("Cleanup completed")
        }
    }

    /**
     * Called synchronously on every state emission, so the values are whatever cleanupManager
     * reports at that moment.
     */
    private fun createCleanupState(): Triple<MigrationState, SyncState2, RewriteMode> {
        return Triple(cleanupManager.currentClientStatus(), cleanupManager.serverMigrationStatus(), cleanupManager.rewriteStatus())
    }

    /**
     * Collects the "id" field of every document, skips nulls and deduplicates through a Set, then
     * purges them all in one batch. A batch failure is logged, not thrown, and the returned count
     * is the number of ids collected either way.
     */
    @WorkerThread
    fun removeStaleDocuments(): Int {
        val staleIds = mediaDatabase.getAllDocumentIds()
            .mapNotNull { it.getString("id") }
            .toSet()
        // Locks the database object itself, so other code synchronizing on it cannot interleave
        // with the batch.
        synchronized(mediaDatabase.database) {
            runCatching {
                mediaDatabase.database.inBatch(UnitOfWork<Exception> {
                    staleIds.forEach { mediaDatabase.purge(it) }
                })
            }.onFailure {
                Logger2.ErrorLogger.error(it, "Failed batch operation")
            }
        }
        return staleIds.size
    }

    fun runCleanup() {
        cleanupManager.enqueueLogUploadForTest()
    }

    fun cancelCleanup() {
        cleanupManager.enqueueCleanupForTest()
    }

    /**
     * Loads every album and file using an always-true predicate, then checks them against fixed
     * expectations. The expected numbers are 9 albums, 8 files, albums A, C, E and the empty name
     * present, 6 files in the real vault and 2 in album A. The view receives the list even when it
     * is empty.
     */
    fun loadValidationData() {
        val albumQuery = mediaDatabase.queryTypedDocuments(AlbumDocument::class.java) {
            Expression.booleanValue(true)
        }
        val fileQuery = mediaDatabase.queryTypedDocuments(MediaFileDocument::class.java) {
            Expression.booleanValue(true)
        }
        Singles.zip(
            CouchbaseQueries.fetchListSingle(mediaDatabase, albumQuery, AlbumDocument::class.java),
            CouchbaseQueries.fetchListSingle(mediaDatabase, fileQuery, MediaFileDocument::class.java),
        ) { albums, files -> Pair(albums, files) }
            .subscribe { (albums, files) ->
                val errorMessages = mutableListOf<String>()
                if (albums.size != 9) {
                    errorMessages += "Incorrect albums count (${albums.size} / 10)"
                }
                if (files.size != 8) {
                    errorMessages += "Incorrect albums count (${files.size} / 8)"
                }
                // Adds one "Album X missing" message for each expected name that no loaded album
                // has.
                errorMessages += listOf("A", "C", "E", "")
                    .filterNot { name -> albums.any { it.name == name } }
                    .map { "Album $it missing" }
                val realAlbumId = mediaRepository.getVaultId(DecoyMode.REAL)
                // If no album is named A this is null, and the count below compares each file's
                // albumId against null.
                val secondAlbumId = albums.firstOrNull { it.name == "A" }?.id
                val safeAlbumFiles = files.count { it.albumId == realAlbumId }
                if (safeAlbumFiles != 6) {
                    errorMessages += "Incorrect files in main album ($safeAlbumFiles / 6)"
                }
                var secondAlbumFiles = 0
                secondAlbumFiles += files.count { it.albumId == secondAlbumId}
                if (secondAlbumFiles != 2) {
                    errorMessages += "Incorrect files in album A ($secondAlbumFiles / 2)"
                }
                view?.showErrors(errorMessages)
            }
    }

    /**
     * Reads the manifest once and sets the own account's client migration status to ERROR inside a
     * transaction under the manifest lock. The finally block ends the transaction even if the
     * assignment throws. It then shows ERROR alongside the profile's server and rewrite statuses,
     * purges the media documents and zeroes both counts.
     */
    fun observeAccountReset() {
        accountManifestRepository.manifestV2Single().subscribe { manifest ->
            val account = manifest.getOwnAccountRecord()
            val migrationState = MigrationState.ERROR
            // Write an ERROR migration state marker
            synchronized(manifest.lock) {
                manifest.beginTransaction(true, 10038)
                try {
                    account.clientMigrationStatus = migrationState
                } finally {
                    manifest.endTransaction(null)
                }
            }
            view?.showServerInfo(migrationState, manifest.profileRecord.serverMigrationStatus2, manifest.profileRecord.rewriteStatus2)
            Single.fromCallable(::removeStaleDocuments).subscribe { _ ->
                view?.showAlbumCount(0)
                view?.showFileCount(0)
            }
        }
    }

    companion object {
        // Emits a signal whenever the account manifest or app registration record changes
        private fun observeManifestChanges(accountManifest: AccountManager2): Flowable<Any> {
            // Changes to any other record type are dropped; each match becomes a fresh placeholder
            // whose only meaning is its timing.
            return accountManifest.changes()
                .filter { change -> change.record is AccountRecord || change.record is AppRegistration }
                .map { Any() }
        }

        /**
         * The required and finished flags both come from the client status alone.
         */
        private fun bindCleanupState(view: MigrationScanView, values: Triple<MigrationState, SyncState2, RewriteMode>) {
            val (clientStatus, serverStatus, rewriteStatus) = values
            view.showServerInfo(clientStatus, serverStatus, rewriteStatus)
            view.setRequired(clientStatus.isCleanupRequired())
            view.setFinished(clientStatus.isCleanupFinished())
        }

        /**
         * Unpacks the migration status triple: album count goes to the folder count, file count to
         * the scanned count, and the flag to migration readiness.
         */
        private fun bindCleanupFlags(view: MigrationScanView, values: Triple<Int, Int, Boolean>) {
            val (albumCount, fileCount, migrationReady) = values
            view.showFolderCount(albumCount)
            view.showScannedFileCount(fileCount)
            view.showMigrationReady(migrationReady)
        }

        /**
         * These counts overwrite the zeros that attachView set before subscribing.
         */
        private fun bindCleanupCounts(view: MigrationScanView, values: Pair<Int, Int>) {
            val (albumCount, fileCount) = values
            view.showAlbumCount(albumCount)
            view.showFileCount(fileCount)
        }
    }
}
