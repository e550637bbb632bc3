/*
 * Keeps space-saver metadata for each media file as SpaceSaverMetaDocument entries in
 * SpaceSaverMetaDb and exposes it through Rx types. Most single-file writes look up the document
 * by media file id, copy it with new values or build a fresh one from the MediaFile, then put it;
 * the work runs only when the returned Completable or Single is subscribed. Bulk operations fetch
 * every document with a blocking query and then purge, delete or rewrite them inside one database
 * batch. Reads turn documents into MediaFileInfo through toRecord.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.UnitOfWork
import com.galtetor.core.rewrite.media.model.MediaFile
import com.galtetor.core.rewrite.spacesaver.db.SpaceSaverMetaDocument
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

internal class SpaceSaverMetaStore(private val spaceSaverDb: SpaceSaverMetaDb) : SpaceSaverRepository {

    /**
     * Keyed by mediaFileId; if two entries share an id, associateBy keeps the later one.
     */
    override fun observeSpaceSaverMetas(): Observable<Map<String, MediaFileInfo>> {
        return observeAllMeta()
            .map { list -> list.associateBy { it.mediaFileId } }
    }

    override fun getSpaceSaverMeta(mediaFile: MediaFile): Single<MediaFileInfo> {
        return Single.fromCallable { getOrDefaultMeta(mediaFile) }
    }

    override fun upsertFile(
        mediaFile: MediaFile,
        isSpaceSaved: Boolean,
        lastAccessTime: Long
    ): Completable {
        // An existing document keeps its stored fileSize, albumId and isInTrash; only a newly
        // built one takes them from mediaFile.
        return Completable.fromCallable {
            (spaceSaverDb.getDocument(mediaFile.id, SpaceSaverMetaDocument::class.java)
                ?.copy(isSpaceSaved = isSpaceSaved, lastAccessTime = lastAccessTime)
                ?: SpaceSaverMetaDocument(
                    id = mediaFile.id,
                    isSpaceSaved = isSpaceSaved,
                    lastAccessTime = lastAccessTime,
                    fileSize = mediaFile.getTotalSize(),
                    albumId = mediaFile.albumId,
                    isInTrash = mediaFile.isInTrash
                ))
                .let(spaceSaverDb::put)
        }
    }

    override fun updateSpaceSaverMeta(spaceSaverMeta: MediaFileInfo): Completable {
        return Completable.fromCallable { spaceSaverDb.put(spaceSaverMeta.toMetaDocument()) }
    }

    override fun setSpaceSaved(mediaFile: MediaFile, isSpaceSaved: Boolean): Completable {
        return Completable.fromCallable {
            (spaceSaverDb.getDocument(mediaFile.id, SpaceSaverMetaDocument::class.java)
                ?.copy(isSpaceSaved = isSpaceSaved)
                ?: SpaceSaverMetaDocument(
                    id = mediaFile.id,
                    isSpaceSaved = isSpaceSaved,
                    lastAccessTime = DocumentStore.currentTimeIn(),
                    fileSize = mediaFile.getTotalSize(),
                    albumId = mediaFile.albumId,
                    isInTrash = mediaFile.isInTrash
                ))
                .let(spaceSaverDb::put)
        }
    }

    override fun removeFile(mediaFile: MediaFile): Completable {
        // The document is not deleted: its lastAccessTime is reset to 0, and a missing document is
        // created with isSpaceSaved false.
        return Completable.fromCallable {
            (spaceSaverDb.getDocument(mediaFile.id, SpaceSaverMetaDocument::class.java)
                ?.copy(lastAccessTime = 0L)
                ?: SpaceSaverMetaDocument(
                    id = mediaFile.id,
                    isSpaceSaved = false,
                    lastAccessTime = 0L,
                    fileSize = mediaFile.getTotalSize(),
                    albumId = mediaFile.albumId,
                    isInTrash = mediaFile.isInTrash,
                ))
                .let(spaceSaverDb::put)
        }
    }

    override fun removeFiles(ids: Collection<String>): Completable {
        return Completable.fromCallable { deleteIdsInBatch(ids) }
    }

    /**
     * Unlike removeFile, a missing document stays absent, and an existing one is stamped with the
     * current time instead of 0.
     */
    override fun removeFileById(mediaFileId: String): Completable {
        return Completable.fromCallable {
            spaceSaverDb.getDocument(mediaFileId, SpaceSaverMetaDocument::class.java)
                ?.copy(lastAccessTime = DocumentStore.currentTimeIn())
                ?.also { spaceSaverDb.put(it) }
        }
    }

    /**
     * Stamps the current time as lastAccessTime; a missing document is created with isSpaceSaved
     * false.
     */
    override fun forgetFile(mediaFile: MediaFile): Completable {
        return Completable.fromCallable {
            (spaceSaverDb.getDocument(mediaFile.id, SpaceSaverMetaDocument::class.java)
                ?.copy(lastAccessTime = DocumentStore.currentTimeIn())
                ?: SpaceSaverMetaDocument(
                    id = mediaFile.id,
                    isSpaceSaved = false,
                    lastAccessTime = DocumentStore.currentTimeIn(),
                    fileSize = mediaFile.getTotalSize(),
                    albumId = mediaFile.albumId,
                    isInTrash = mediaFile.isInTrash
                ))
                .let(spaceSaverDb::put)
        }
    }

    override fun clearAll(): Completable {
        return Completable.fromCallable { deleteAllInBatch() }
    }

    override fun resetSpaceSaver(): Completable {
        return Completable.fromCallable { resaveAllInBatch() }
    }

    /**
     * Counts the documents whose isSpaceSaved property equals true; the query is built at call
     * time and counted through countSingle.
     */
    override fun getSpaceSavedCount(): Single<Int> {
        val where = spaceSaverDb.countWhere(SpaceSaverMetaDocument::class.java) {
            Expression.property("isSpaceSaved").equalTo(Expression.booleanValue(true))
        }
        return CouchbaseQueries.countSingle(where)
    }

    /**
     * Unlike the other writes, this is not deferred into a Completable and runs on the calling
     * thread.
     */
    override fun markDeleted(mediaFileId: String) {
        spaceSaverDb.delete(mediaFileId)
    }

    private fun observeAllMeta(): Observable<List<MediaFileInfo>> {
        val where = spaceSaverDb.queryAll(SpaceSaverMetaDocument::class.java)
        return CouchbaseQueries.observeList(spaceSaverDb, where, SpaceSaverMetaDocument::class.java)
            .mapListObservable { it.toRecord() }
    }

    /**
     * A missing document yields an unsaved MediaFileInfo with lastAccessTime 0 built from the
     * file, and nothing is written.
     */
    private fun getOrDefaultMeta(file: MediaFile): MediaFileInfo {
        return spaceSaverDb
            .getDocument(file.id, SpaceSaverMetaDocument::class.java)
            ?.toRecord()
            ?: MediaFileInfo(
                mediaFileId = file.id,
                lastAccessTime = 0L,
                fileSize = file.getTotalSize(),
                isSpaceSaved = false,
                albumId = file.albumId,
                isInTrash = file.isInTrash
            )
    }

    /**
     * Ids are collected first by a blocking fetch and then purged in one batch, whereas
     * deleteIdsInBatch calls delete.
     */
    private fun deleteAllInBatch() {
        val where = spaceSaverDb.queryAll(SpaceSaverMetaDocument::class.java)
        val allIds = CouchbaseQueries
            .fetchListSingle(spaceSaverDb, where, SpaceSaverMetaDocument::class.java)
            .blockingGet()
            .map { it.id }

        runInBatch {
            allIds.forEach { id ->
                spaceSaverDb.purge(id)
            }
        }
    }

    /**
     * The ids are not checked against the database, and an empty collection runs an empty batch.
     */
    private fun deleteIdsInBatch(ids: Collection<String>) {
        runInBatch {
            ids.forEach { id ->
                spaceSaverDb.delete(id)
            }
        }
    }

    /**
     * Rewrites every document with lastAccessTime 0 and leaves isSpaceSaved and the other fields
     * as stored.
     */
    private fun resaveAllInBatch() {
        val where = spaceSaverDb.queryAll(SpaceSaverMetaDocument::class.java)
        CouchbaseQueries
            .fetchListSingle(spaceSaverDb, where, SpaceSaverMetaDocument::class.java)
            .blockingGet()
            .also { list ->
                runInBatch {
                    list.forEach { document ->
                        spaceSaverDb.put(document.copy(lastAccessTime = 0L))
                    }
                }
            }
    }

    // Runs the block as one database batch; a failure is logged instead of thrown.
    private inline fun runInBatch(crossinline block: () -> Unit) {
        // Locking the database object serializes batches run from this store. Because failures are
        // caught, clearAll, removeFiles and resetSpaceSaver complete normally even when the batch
        // fails.
        synchronized(spaceSaverDb.database) {
            runCatching {
                spaceSaverDb.database.inBatch(UnitOfWork<Exception> { block() })
            }.exceptionOrNull()?.let { Logger.error(it, "Failed batch operation") }
        }
    }
}
