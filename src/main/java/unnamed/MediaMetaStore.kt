/*
 * Stores media metadata in a Couchbase Lite database and publishes changes to it as event streams.
 * Typed documents are written through the main `database` handle under a lock: `save` writes a
 * fresh document, `put` merges into the stored one, and `delete` only sets `isDeleted` and records
 * the id for a cleanup worker. `open` adds three more handles with the same name, filename and
 * directory, one for change reloads, one for reads and one for workers, and then builds indexes on
 * all four. A collection change listener reloads each changed id and turns file, file-override and
 * album documents into events. Id requests pushed into the public relays are handled on the
 * computation scheduler. `open` must run before any other method, because the extra handles are
 * `lateinit` and the listener and handlers read them.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.couchbase.lite.CollectionChange
import com.couchbase.lite.CollectionChangeListener
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.IndexBuilder
import com.couchbase.lite.Meta
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.Result
import com.couchbase.lite.SelectResult
import com.couchbase.lite.ValueIndexItem
import com.couchbase.lite.Where
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.galtetor.app.rewrite.cleanup.MediaCleanupWorker
import unnamed.NewCommentEvent
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.AlbumMemberDocument
import com.galtetor.core.rewrite.media.db.AlbumOrderDocument
import com.galtetor.core.rewrite.media.db.AlbumOverrideDocument
import com.galtetor.core.rewrite.media.db.AuxiliarySharedStatDocument
import com.galtetor.core.rewrite.media.db.ChatDocument
import com.galtetor.core.rewrite.media.db.CommentedFileIdDocument
import com.galtetor.core.rewrite.media.db.CustomOrderStatDocument
import com.galtetor.core.rewrite.media.db.FileOrderDocument
import com.galtetor.core.rewrite.media.db.FileStatDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.db.MediaFileHeaderDocument
import com.galtetor.core.rewrite.media.db.MediaFileOverrideDocument
import com.galtetor.core.rewrite.media.db.OrphanedFileStatDocument
import com.galtetor.core.rewrite.media.db.QuotaWatcherStatDocument
import com.galtetor.core.rewrite.media.db.StorageProviderStatDocument
import com.galtetor.core.rewrite.media.db.VaultAlbumStatDocument
import com.galtetor.core.rewrite.media.db.VaultFileStatDocument
import com.galtetor.core.rewrite.sync.worker.common.DeleteMediaFilesWorker
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy

/**
 * Every document class handled by `save`, `put`, the query builders and the change handlers is
 * resolved through `getMapper` or `getCollectionMapper`, and this table pairs each such class with
 * its mapper.
 */
class MediaMetaStore(
    context: Context,
    private val workManager: WorkManager,
    private val accountSingle: Single<AccountManager2>,
    private val sharingRepository: SharingRepository
) : DocumentStore(
    databaseName = "mediaDb",
    databaseFilename = "media_meta_db",
    mappers = mapOf(
        AlbumDocument::class.java to AlbumDocumentMapper,
        MediaFileDocument::class.java to MediaFileDocumentConverter,
        MediaFileHeaderDocument::class.java to MediaFileHeaderDocumentType,
        FileStatDocument::class.java to FileStatMapper,
        QuotaWatcherStatDocument::class.java to QuotaWatcherStatDocumentType,
        AlbumOrderDocument::class.java to AlbumOrderDocumentMapper,
        FileOrderDocument::class.java to FileOrderDocumentMapper,
        AlbumOverrideDocument::class.java to AlbumOverrideDocumentSerializer,
        MediaFileOverrideDocument::class.java to MediaFileOverrideMapper,
        AlbumMemberDocument::class.java to AlbumMemberMapper,
        VaultAlbumStatDocument::class.java to VaultAlbumStatMapper,
        VaultFileStatDocument::class.java to VaultFileStatMapper,
        StorageProviderStatDocument::class.java to StorageProviderStatMapper,
        OrphanedFileStatDocument::class.java to OrphanedFileStatDocumentType,
        AuxiliarySharedStatDocument::class.java to AuxiliarySharedStatMapper,
        CustomOrderStatDocument::class.java to OrderStatMapper,
        ChatDocument::class.java to ChatDocumentMapper2,
        CommentedFileIdDocument::class.java to CommentedFileIdMapper
    )
), CollectionChangeListener {
    // Resolved on first use. It is compared with each document's `ownerId` in `applyDelete` and
    // passed into every file and album model conversion.
    private val ownerId by lazy { AccountPolicy.getCouchbaseOwnerId(context, accountSingle) }

    // Each id pushed here goes through `applyDelete` and, separately, through the shared-album
    // check and `handleSharedAlbum`.
    val deleteRequests: Relay<String> = PublishRelay.create<String>().toSerialized()
    // Each id pushed here is purged outright by `applyLocalOnly`, with no soft-delete step.
    val purgeRequests: Relay<String> = PublishRelay.create<String>().toSerialized()
    private val fileChanges: Relay<MediaFileEvent> = PublishRelay.create<MediaFileEvent>().toSerialized()
    private val albumChanges: Relay<AlbumEvent2> = PublishRelay.create<AlbumEvent2>().toSerialized()
    private val sharedAlbumChanges: Relay<SharedAlbumEvent> = PublishRelay.create<SharedAlbumEvent>().toSerialized()
    val sharedContentRequests: Relay<String> = PublishRelay.create<String>().toSerialized()
    val sharedAlbumRequests: Relay<String> = PublishRelay.create<String>().toSerialized()
    private val commentChanges: Relay<NewCommentEvent> = PublishRelay.create<NewCommentEvent>().toSerialized()
    // The three handles below are assigned only in `open`. Reading one earlier throws
    // `UninitializedPropertyAccessException`.
    private lateinit var fileUpdateReadOnlyDatabase: Database
    private lateinit var readOnlyDatabase: Database
    private lateinit var workerOnlyDatabase: Database

    // Keys are the ids of soft-deleted documents waiting for cleanup, and each value is written as
    // true.
    private val cleanupPreferences: SharedPreferences = sharedPreferences(context, "media_cleanup")
    // Carries ids of file documents deleted by `applyDelete` whose `ownerId` differs from this
    // account's.
    private val foreignFileIds: Relay<String> = PublishRelay.create<String>().toSerialized()

    // Must run once, after the handles are assigned. A second call would add duplicate
    // subscriptions and a second listener, so each request and change would be handled twice.
    @SuppressLint("CheckResult")
    fun subscribeToStreams() {
        // BUFFER keeps every request queued while the computation scheduler is busy, so no id is
        // dropped.
        val backpressureStrategy = BackpressureStrategy.BUFFER
        val computationSchedule = AppExecutors.computationScheduler
        purgeRequests.toFlowable(backpressureStrategy).observeOn(computationSchedule).subscribeBy(onError = ErrorLogger::d, onNext = ::applyLocalOnly)
        deleteRequests.toFlowable(backpressureStrategy).observeOn(computationSchedule).subscribeBy(onError = ErrorLogger::d, onNext = ::applyDelete)
        // The filter sits before `observeOn`, so `isSharedAlbum` runs on the thread that accepted
        // the id. It still finds the document after `applyDelete` soft-deletes it, because only
        // `isDeleted` changes.
        deleteRequests.toFlowable(backpressureStrategy).filter(::isSharedAlbum).observeOn(computationSchedule).subscribeBy(onNext = ::handleSharedAlbum)
        sharedContentRequests.toFlowable(backpressureStrategy).observeOn(computationSchedule).subscribeBy(onError = ErrorLogger::d, onNext = ::onNewSharedContent)
        sharedAlbumRequests.toFlowable(backpressureStrategy).observeOn(computationSchedule).subscribeBy(onError = ErrorLogger::d, onNext = ::onNewSharedAlbum)
        commentChanges.toFlowable(backpressureStrategy).observeOn(computationSchedule).subscribeBy(onError = ErrorLogger::d, onNext = ::onNewComments)
        // Callbacks to `changed` run on the network executor, not on the caller's thread.
        database.defaultCollection.addChangeListener(AppExecutors.networkExecutor, this)
    }

    // Reports only ids. Each one is read again, so a changed document that the reload handle no
    // longer returns produces no event.
    override fun changed(change: CollectionChange){
        val docs = change.documentIDs
        for(doc in docs){
            reloadDocument(doc)
        }
    }

    private fun onNewSharedContent(fileId: String) {
        sharingRepository.addFlag(SharingFlagNewAlbumContent, fileId)
    }

    private fun onNewSharedAlbum(fileId: String) {
        sharingRepository.addFlag(AlbumJoinedSharingFlag, fileId)
    }

    // Reads through `fileUpdateReadOnlyDatabase`, so listener reloads do not share a handle with
    // queries or workers.
    fun reloadDocument(id: String){
        val doc = fileUpdateReadOnlyDatabase.defaultCollection.getDocument(id)
        if(doc != null){
            handleDocumentUpdate(doc)
        }
    }

    // Dispatches on the kind that `ItemType.fromType` gives for `modelType`. A missing or
    // non-string `modelType` gives null and, like any other kind, is ignored. For example, a
    // document whose `modelType` equals `AlbumRoute.type` ends in `handleAlbumChange`.
    fun handleDocumentUpdate(doc: Document){
        ErrorLogger.log("Received update event for document: ${doc.id}")
        val docMap = doc.toMap()
        val type = docMap["modelType"] as? String
        val collectionType = type?.let { ItemType.fromType(it) }
        when(collectionType) {
            FileStorageLocation -> handleMediaFileChange(docMap)
            OverrideModelKind -> handleMediaFileOverride(docMap)
            AlbumRoute -> handleAlbumChange(docMap)
            else -> {}
        }
    }

    // Reads the album map that `isSharedAlbum` cached in `sharingRepository`, not the database, so
    // it works even if the document changes later. With no cached map it returns at once.
    // `runCatching` swallows mapping failures, and an event is emitted only if the built album
    // reports `isShared()`.
    @WorkerThread
    private fun handleSharedAlbum(documentId: String) {
        ErrorLogger.log("Shared album handling for $documentId, ${Thread.currentThread().name}")
        val map = sharingRepository.getDocumentFlags(documentId) ?: return
        runCatching {
            val album = getMapper(AlbumDocument::class.java).fromMap(map).toAlbumModel(ownerId, null)
            if(album.isShared()){
                sharedAlbumChanges.accept(SharedAlbumEvent(album))
            }
        }
    }

    // True only for an existing, non-empty document whose `modelType` equals `AlbumRoute.type` and
    // whose `isShared` is true. As a side effect it caches such a document for
    // `handleSharedAlbum`.
    @WorkerThread
    private fun isSharedAlbum(documentId: String): Boolean {
        ErrorLogger.log("Checking if $documentId is a shared album. ${Thread.currentThread().name}")
        return database.defaultCollection.getDocument(documentId)
            ?.takeIf { it.count() > 0 }
            ?.let {
                // A blank type becomes null here, which never equals `AlbumRoute.type`. The
                // `return false` inside `let` leaves the whole function.
                val type = it.getString("modelType")?.takeIf { modelType -> modelType.isNotBlank() }
                if (type != AlbumRoute.type) return false

                // Couchbase `getBoolean` gives false for a missing property, so an album without
                // `isShared` counts as not shared.
                val isShared = it.getBoolean("isShared")
                if(isShared){
                    ErrorLogger.log("Caching shared album $documentId, ${Thread.currentThread().name}")
                    sharingRepository.saveDocument(documentId, it)
                }
                isShared
            } ?: false
    }

    private fun onNewComments(event: NewCommentEvent) {
        sharingRepository.removeAlbumFlag(SharingFlagNewComments, event.fileId, event.albumId)
    }

    // Reads through the worker handle. `isDeleted` is not checked, so a soft-deleted document
    // still counts as present, but one with no properties does not.
    fun hasDocument(id: String): Boolean {
        val doc = workerOnlyDatabase.defaultCollection.getDocument(id)
        return doc != null && doc.count() > 0
    }

    // Builds the same four indexes on every handle passed in. `runCatching` hides any failure, and
    // the indexes after the failing one are then skipped.
    fun createIndexes(dbs: List<Database>) {
        runCatching {
            ErrorLogger.log("Initializing database indexes to ${dbs.size} media databases")
            // Each index leads with `modelType`, then `ownerId` and `isDeleted`, matching the type
            // and not-deleted filter that `notDeletedOfType` adds to most queries.
            val indexes = mapOf(
                "mediaIndex" to  IndexBuilder.valueIndex(
                    ValueIndexItem.property("modelType"),
                    ValueIndexItem.property("ownerId"),
                    ValueIndexItem.property("isDeleted"),
                    ValueIndexItem.property("vaultType"),
                    ValueIndexItem.property("isInTrash")
                ),
                "filesQueryIndex" to IndexBuilder.valueIndex(
                    ValueIndexItem.property("modelType"),
                    ValueIndexItem.property("ownerId"),
                    ValueIndexItem.property("isDeleted"),
                    ValueIndexItem.property("albumId"),
                    ValueIndexItem.property("isInTrash"),
                    ValueIndexItem.property("isShared")
                ),
                "workerQueryIndex" to IndexBuilder.valueIndex(
                    ValueIndexItem.property("modelType"),
                    ValueIndexItem.property("ownerId"),
                    ValueIndexItem.property("isDeleted"),
                    ValueIndexItem.property("isShared")
                ),
                "countQueryIndex" to  IndexBuilder.valueIndex(
                    ValueIndexItem.property("modelType"),
                    ValueIndexItem.property("ownerId"),
                    ValueIndexItem.property("isDeleted"),
                    ValueIndexItem.property("isInTrash"),
                    ValueIndexItem.property("backupState")
                )
            )

            dbs.forEach { db ->
                indexes.forEach { index ->
                    db.defaultCollection.createIndex(index.key, index.value)
                }
            }
        }
    }

    // `save` starts from an empty document, so the stored result holds only what the mapper writes
    // plus `modelType`.
    override fun <T: Document2> save(document: T) {
        writeDocument(document = document, create = true)
    }

    // `put` starts from the stored document when one exists, so properties that the mapper does
    // not write keep their stored values.
    override fun <T: Document2> put(document: T) {
        writeDocument(document = document, create = false)
    }

    // The cleanup mark is written and the worker enqueued before the soft delete, and even when no
    // document with this id exists.
    override fun delete(id: String) {
        markForCleanup(id)
        softDeleteDocument(id)
    }

    // Returns an empty list unless `DebugFlags` is enabled. It selects the stored `id` property,
    // not `Meta.id`, so a document without that property yields a null value in its row.
    @VisibleForTesting
    @WorkerThread
    @Throws(CouchbaseLiteException::class)
    fun getAllDocumentIds(): List<Result> {
        if (!DebugFlags.isEnabled()) {
            return emptyList()
        }
        return QueryBuilder.select(SelectResult.property("id"))
            .from(dataSourceOf(database))
            .execute()
            .allResults()
    }

    // Runs on the main handle and has no owner filter, so soft-deleted documents of every owner
    // and type are listed.
    @WorkerThread
    fun listDeletedDocuments(): List<Result> {
        return QueryBuilder.select(SelectResult.property("id"), SelectResult.property("modelType"))
            .from(dataSourceOf(database))
            .where(Expression.property("isDeleted").equalTo(Expression.booleanValue(true)))
            .execute()
            .allResults()
    }

    // `commit` writes the mark synchronously before the worker is enqueued. With `KEEP`, a request
    // made while cleanup work is already enqueued or running is ignored, so several deletes share
    // one run.
    fun markForCleanup(id: String) {
        with(cleanupPreferences.edit()) {
            putBoolean(id, true)
            commit()
        }

        MediaCleanupWorker.createCleanupRequest().also {
            workManager.enqueueUniqueWork("cleanup_deleted_files", ExistingWorkPolicy.KEEP, it)
        }
    }

    fun removeLocalMark(id: String) {
        with(cleanupPreferences.edit()) {
            remove(id)
            commit()
        }
    }

    // Returns every key, whatever its value.
    fun getAllPreferenceKeys() = cleanupPreferences.all.map { it.key }.toSet()

    // Called from `open` to reschedule cleanup for marks left from an earlier run. With no marks,
    // nothing is enqueued.
    private fun cleanupDeletedDocuments() {
        val keys = getAllPreferenceKeys()
        if(keys.isNotEmpty()){
            ErrorLogger.log("Cleaning up ${keys.size} documents")
            MediaCleanupWorker.createCleanupRequest().also {
                workManager.enqueueUniqueWork("cleanup_deleted_files", ExistingWorkPolicy.KEEP, it)
            }
        }
    }

    // These relays do not replay, so a subscriber sees only events emitted after it subscribes.
    fun observeFileChanges(): Flowable<MediaFileEvent> = fileChanges.toFlowable(BackpressureStrategy.BUFFER)

    fun observeAlbumChanges(): Flowable<AlbumEvent2> = albumChanges.toFlowable(BackpressureStrategy.BUFFER)

    fun observeSharedAlbumChanges(): Flowable<SharedAlbumEvent> = sharedAlbumChanges.toFlowable(BackpressureStrategy.BUFFER)

    // The relay itself is returned so callers can push events. Each accepted event clears
    // SharingFlagNewComments for that file and album.
    fun observeCommentChanges(): Relay<NewCommentEvent> = commentChanges

    // The extra handles are assigned before `createIndexes` and `subscribeToStreams`, because the
    // listener registered there reads `fileUpdateReadOnlyDatabase` as soon as a change arrives.
    override fun open(context: Context) {
        super.open(context)
        val databases = mutableListOf(database)

        fileUpdateReadOnlyDatabase = openDatabase(databaseName , databaseFilename, context.filesDir)
        databases.add(fileUpdateReadOnlyDatabase)

        readOnlyDatabase = openDatabase(databaseName , databaseFilename, context.filesDir)
        databases.add(readOnlyDatabase)

        workerOnlyDatabase = openDatabase(databaseName , databaseFilename, context.filesDir)
        databases.add(workerOnlyDatabase)

        createIndexes(databases)
        subscribeToStreams()
        cleanupDeletedDocuments()
    }

    // Unlike the other builders, there is no `isDeleted` filter, so a soft-deleted document with a
    // matching `id` and type is still returned.
    fun <T: Document2> queryById(id: String, clazz: Class<T>): Where {
        val mapper = getMapper(clazz)
        val docType = Expression.string(mapper.modelType.type)
        val query = Expression.property("id")
            .equalTo(Expression.string(id))
            .and(Expression.property("modelType").equalTo(docType))

        return QueryBuilder.select(*mapper.selectResults)
            .from(dataSourceOf(readOnlyDatabase))
            .where(query)
    }

    // Reads through the main `database` handle, while `queryTypedDocuments` builds the same query
    // on `readOnlyDatabase`.
    override fun <T: Document2> queryAllWhere(clazz: Class<T>, where: () -> Expression): Where {
        val mapper = getMapper(clazz)
        val docType = Expression.string(mapper.modelType.type)
        return QueryBuilder.select(*mapper.selectResults)
            .from(dataSourceOf(database))
            .where(notDeletedOfType(docType).and(where.invoke()))
    }

    // Yields one row holding the count of matching document ids, using the same filters as
    // `queryTypedDocuments`.
    fun <T: Document2> countDocuments(clazz: Class<T>, where: () -> Expression): Where {
        val docType = Expression.string(getMapper(clazz).modelType.type)
        return QueryBuilder.select(SelectResult.expression(Function.count(Meta.id)))
            .from(dataSourceOf(readOnlyDatabase))
            .where(notDeletedOfType(docType).and(where.invoke()))
    }

    // The same query shape on the worker handle, so background work does not share a handle with
    // the read paths.
    fun <T: Document2> queryWorkerDocuments(clazz: Class<T>, where: () -> Expression): Where {
        val mapper = getMapper(clazz)
        val docType = Expression.string(mapper.modelType.type)

        return QueryBuilder.select(*mapper.selectResults)
            .from(dataSourceOf(workerOnlyDatabase))
            .where(notDeletedOfType(docType).and(where()))
    }

    fun <T: Document2> queryTypedDocuments(clazz: Class<T>, where: () -> Expression): Where {
        val mapper = getMapper(clazz)
        val docType = Expression.string(mapper.modelType.type)

        return QueryBuilder.select(*mapper.selectResults)
            .from(dataSourceOf(readOnlyDatabase))
            .where(notDeletedOfType(docType).and(where.invoke()))
    }

    // Matches any `modelType` listed by the collection mapper's field descriptors. There is no
    // `isDeleted` filter, so soft-deleted documents are included.
    fun <T: MultiModelSource> queryForTypes(clazz: Class<T>): Where {
        val mapper = getCollectionMapper(clazz)
        val typeList = mapper.fieldDescriptors.map { Expression.value(it.type) }.toTypedArray()
        val query = Expression.property("modelType").`in`(*typeList)

        return QueryBuilder.select(*mapper.selectResults)
            .from(dataSourceOf(readOnlyDatabase))
            .where(query)
    }

    // Type and owner are read before delete. delete runs even when the document is missing or
    // empty.
    private fun applyDelete(id: String) {
        // A file document with no `ownerId` also counts as foreign, because null never equals this
        // account's `ownerId`.
        database.defaultCollection.getDocument(id)?.takeIf { it.count() > 0 }?.run {
            val type = getString("modelType")
            val ownerId = getString("ownerId")
            if (type == FileStorageLocation.type && ownerId != this@MediaMetaStore.ownerId) {
                foreignFileIds.accept(id)
            }
        }
        delete(id)
    }

    // A real delete under the write lock. It writes no cleanup mark and sets no `isDeleted`, and a
    // missing id does nothing.
    fun deleteFromDatabase(id: String) {
        synchronized(database) {
            database.defaultCollection.getDocument(id)?.let {
                database.defaultCollection.delete(it)
            }
        }
    }

    fun foreignFileIds(): Flowable<String> = foreignFileIds.toFlowable(BackpressureStrategy.BUFFER)

    // The lock serializes this read-modify-write with the other writers in this class. The early
    // return below exits the synchronized block and releases the lock.
    private fun <T : Document2> writeDocument(document: T, create: Boolean) {
        synchronized(database){
            val doc = if(create){
                MutableDocument(document.id)
            } else {
                database.defaultCollection.getDocument(document.id)?.toMutable() ?: MutableDocument(document.id)
            }

            // A soft-deleted document is never revived by put. A fresh MutableDocument from save
            // has no isDeleted, so this guard applies only when updating a stored document.
            if(doc.contains("isDeleted") && doc.getBoolean("isDeleted")){
                ErrorLogger.log("Document ${doc.id} soft deleted, not saving to $databaseName")
                return
            }

            // `modelType` is always overwritten with the mapper's type. Setting it alone does not
            // cause a save: only a positive count from `applyFields` does, so an unchanged
            // document is not written again.
            val mapper = getMapper(document.javaClass)
            val map = mapper.toMap(document)
            doc.setString("modelType", mapper.modelType.type)
            val modifications = applyFields(doc, map)
            if(modifications > 0){
                database.defaultCollection.save(doc)
                ErrorLogger.log("Document saved to the $databaseName: ${doc.id} ($modifications modified)")
            }
        }
    }

    // In Couchbase queries, comparing a missing property with false is not true. So documents
    // without `isDeleted` are left out of these queries, while `getActiveDocument` treats them as
    // active.
    private fun notDeletedOfType(documentType: Expression): Expression {
        return Expression.property("modelType").equalTo(documentType)
            .and(Expression.property("isDeleted").equalTo(Expression.booleanValue(false)))
    }

    // Only the boolean true counts as deleted. False, a missing value or the string "true" all
    // give ADDED_OR_CHANGED. An invalid map, a null document or a null model emits nothing.
    private fun handleMediaFileChange(documentMap: Map<String, Any>) {
        val changeType = when(documentMap["isDeleted"]){
            true -> ChangeType.DELETED
            else -> ChangeType.ADDED_OR_CHANGED
        }

        val mapper = getMapper(MediaFileDocument::class.java)
        if(mapper.isValidMap(documentMap)){
            (mapper.fromMap(documentMap) as MediaFileDocument?)?.let { docFile ->
                docFile.toMediaFile(ownerId, null)?.let { file ->

                    ErrorLogger.log("File updated: ${file.id}")
                    fileChanges.accept(MediaFileEvent(file, changeType))
                }
            }
        }
    }

    // A deleted override emits nothing. Otherwise the override is applied to the file document
    // named by its `fileId`, and the result is emitted as ADDED_OR_CHANGED. If that file document
    // is not found, nothing is emitted.
    private fun handleMediaFileOverride(documentMap: Map<String, Any>) {
        if(documentMap["isDeleted"] == true){
            return
        }

        val mapper = getMapper(MediaFileOverrideDocument::class.java)
        if(mapper.isValidMap(documentMap)){
            (mapper.fromMap(documentMap) as MediaFileOverrideDocument?)?.let { docFile ->
                val fileId = docFile.fileId
                getDocument(fileId, MediaFileDocument::class.java)?.let { file ->
                    file.toMediaFile(ownerId, docFile).let { newFile ->
                        ErrorLogger.log("File override updated: $fileId")
                        fileChanges.accept(MediaFileEvent(newFile, ChangeType.ADDED_OR_CHANGED))
                    }
                }
            }
        }
    }

    // Follows the same rules as `handleMediaFileChange`, using album types and the album relay.
    private fun handleAlbumChange(documentMap: Map<String, Any>) {
        val changeType = when(documentMap["isDeleted"]){
            true -> ChangeType2.DELETED
            else -> ChangeType2.ADDED_OR_CHANGED
        }

        val mapper = getMapper(AlbumDocument::class.java)
        if(mapper.isValidMap(documentMap)){
            (mapper.fromMap(documentMap) as AlbumDocument?)?.let { docAlbum ->
                docAlbum.toAlbumModel(ownerId, null)?.let { album ->
                    ErrorLogger.log("Album updated: ${album.id}")
                    albumChanges.accept(AlbumEvent2(album, changeType))
                }
            }
        }
    }

    // Active means `isDeleted` is missing or exactly false. For example, true, or the string
    // "false", gives null. The cast to T is unchecked, so a document of another type mapped with
    // this class fails only when the result is used.
    fun <T: Document2> getActiveDocument(id: String, clazz: Class<T>): T? {
        return getDocumentAsMap(readOnlyDatabase, id)?.let {
            val isActive = !it.containsKey("isDeleted") || it["isDeleted"] == false
            if(isActive){
                getMapper(clazz).fromMap(it) as T
            } else {
                null
            }
        }
    }

    // Uses the same active rule as `getActiveDocument`, but reads through the worker handle.
    fun <T: Document2> getActiveWorkerDocument(id: String, clazz: Class<T>): T? {
        return getDocumentAsMap(workerOnlyDatabase, id)?.let {
            val isActive = !it.containsKey("isDeleted") || it["isDeleted"] == false
            if(isActive){
                getMapper(clazz).fromMap(it) as T
            } else {
                null
            }
        }
    }

    // Keeps the document and only sets `isDeleted`, so it drops out of the filtered queries. A
    // missing id does nothing. When the listener reports this save, file and album documents are
    // emitted as DELETED.
    fun softDeleteDocument(id: String) {
        synchronized(database) {
        database.defaultCollection.getDocument(id)?.toMutable()?.
            setBoolean("isDeleted", true)?.let { doc ->
                ErrorLogger.log("Applying soft delete to document: ${doc.id}")
                database.defaultCollection.save(doc)
            }
        }
    }

    // The file model is built from the stored map before purge so the DELETED event can carry it.
    // A missing document produces no event and no worker.
    private fun applyLocalOnly(documentId: String) {
        val map = getDocumentAsMap(database, documentId) ?: return
        val file = getMapper(MediaFileDocument::class.java).fromMap(map).toMediaFile(ownerId, null)

        ErrorLogger.log("Purging document $documentId")

        purge(documentId)
        fileChanges.accept(MediaFileEvent(file, ChangeType.DELETED))
        // The work name includes the document id, so with `KEEP` a second purge of the same id
        // while its worker is still enqueued is not enqueued again. `Constraints.NONE` lets it run
        // with no network or charging condition.
        OneTimeWorkRequestBuilder<DeleteMediaFilesWorker>()
            .setInputData(workDataOf("FILE_ID_KEY" to documentId))
            .setConstraints(Constraints.NONE)
            .build()
            .also { workManager.enqueueUniqueWork("delete_media_files_$documentId", ExistingWorkPolicy.KEEP, it) }
    }
}
