package unnamed

import com.couchbase.lite.Expression
import com.galtetor.core.rewrite.sync.model.FileSyncDocument
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Keeps each media file's sync record in the sync database, one FileSyncDocument per file id.
 * A record counts as pending until it reaches SYNCED, SYNC_ERROR or CANT_SYNC.
 */
class FileSyncControllerImpl(private val syncDatabase: SyncDatabase) : FileSyncController {

    private val pendingStates = listOf(SyncState.PENDING, SyncState.IN_PROGRESS, SyncState.VERIFYING)

    override val pendingCount: Single<Int>
        get() = CouchbaseQueries.countSingle(syncDatabase.countWhere(FileSyncDocument::class.java) {
            Expression.property("state").`in`(*pendingStates.map { Expression.string(it.syncStatusName()) }.toTypedArray())
        })

    override fun observeSyncStatus(): Observable<MediaSyncStatus> {
        return CouchbaseQueries.observeList(syncDatabase, syncDatabase.queryAll(FileSyncDocument::class.java), FileSyncDocument::class.java)
            .map { documents ->
                val pending = documents.map { it.toFileSyncModel() }.filter { it.state in pendingStates }
                MediaSyncStatus(
                    pendingUploads = pending.count { it.action == SyncAction.UPLOAD || it.action == SyncAction.REUPLOAD },
                    pendingDownloads = pending.count { it.action == SyncAction.DOWNLOAD || it.action == SyncAction.DOWNLOAD_THUMBNAILS },
                )
            }
    }

    override fun addInternalFile(internalFileSync: FileSyncModel) {
        syncDatabase.put(internalFileSync.toFileSyncDocument())
    }

    override fun removeMediaFile(mediaFileId: String) {
        syncDatabase.delete(mediaFileId)
    }

    override fun getInternalFile(mediaFileId: String): FileSyncModel? =
        syncDatabase.getDocument(mediaFileId, FileSyncDocument::class.java)?.toFileSyncModel()

    /** The manager cancelled the work of this policy: uploads for UPLOAD, original downloads otherwise. */
    override fun setSyncType(syncType: SyncAction) {
        val cancelled = if (syncType == SyncAction.UPLOAD) SyncAction.UPLOAD else SyncAction.DOWNLOAD
        allRecords().filter { it.action == cancelled }.forEach { removeMediaFile(it.id) }
    }

    /** Records persist between runs, so a start finds the ones the last run left. */
    override fun startSync() = Unit

    /** Sync stopped and its work is cancelled, so no record stays pending. */
    override fun stopSync() {
        allRecords().filter { it.state in pendingStates }.forEach { syncDatabase.purge(it.id) }
    }

    override fun updateSyncState(mediaFileId: String, syncState: SyncState) {
        getInternalFile(mediaFileId)?.copy(state = syncState)?.let { addInternalFile(it) }
    }

    private fun allRecords(): List<FileSyncModel> =
        CouchbaseQueries.fetchListSingle(syncDatabase, syncDatabase.queryAll(FileSyncDocument::class.java), FileSyncDocument::class.java)
            .blockingGet().map { it.toFileSyncModel() }
}
