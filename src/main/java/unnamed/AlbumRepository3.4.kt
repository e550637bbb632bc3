package unnamed

import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.couchbase.lite.Expression
import com.couchbase.lite.Ordering
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.AlbumMemberDocument
import com.galtetor.core.rewrite.media.db.AlbumOverrideDocument
import com.galtetor.core.rewrite.media.db.ChatDocument
import com.galtetor.core.rewrite.media.db.CustomOrderStatDocument
import com.galtetor.core.rewrite.media.db.FileOrderDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.db.MediaFileHeaderDocument
import com.galtetor.core.rewrite.media.db.MediaFileOverrideDocument
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Singles
import java.util.concurrent.ConcurrentHashMap

class AlbumRepository3 : AlbumRepository4 {

    lateinit var database: DocumentStore
    lateinit var cache: LazyValue
    lateinit var clock: TimeKeeper
    lateinit var encryptionManager: DocumentFlagStore

    lateinit var albumDocuments: ConcurrentHashMap<String, AlbumDocument>
    lateinit var albumOverrides: ConcurrentHashMap<String, AlbumOverrideDocument>
    lateinit var fileOrders: ConcurrentHashMap<String, FileOrderDocument>

    var active = false
    lateinit var vaultType: DecoyMode

    lateinit var albumCache: ConcurrentHashMap<String, Album2>
    lateinit var albumsSubject: ValueRelay<List<Album2>>

    companion object

    override fun getVaultType2(): DecoyMode = vaultType

    @VisibleForTesting
    override fun observeAlbumSummaries(): Observable<List<CustomOrderStat>> {
        return database
            .selectAll(CustomOrderStatDocument::class.java)
            .let { QueryRx.observeList(database, it, CustomOrderStatDocument::class.java) }
            .mapListObservable { CustomOrderStatMapper.map(it) }
    }

    override fun observeFileCount(vaultType: DecoyMode): Observable<Int> {
        val where = database.countQuery(MediaFileDocument::class.java) { trashedFilesQuery(vaultType) }
        return QueryRx.observeCount(where)
    }

    override fun getVaultSettings(): Single<MediaTotals> {
        val files = database.countWhere(MediaFileDocument::class.java) { ownerNonDecoyFilter() }
        val albums = database.countWhere(AlbumDocument::class.java) { ownerNonDecoyFiles() }
        val photos = database.countWhere(MediaFileDocument::class.java) { ownerPhotoMediaFilter() }
        val videos = database.countWhere(MediaFileDocument::class.java) { ownerVideoFilter() }
        val pdfs = database.countWhere(MediaFileDocument::class.java) { ownerPdfFilter() }
        val favorites = database.countWhere(MediaFileDocument::class.java) { ownerFavoriteFilter() }
        val customOrder = database.countWhere(AlbumDocument::class.java) { customOrderFilter() }
        // Emits once, after all seven counts have succeeded; if any count fails, the whole Single
        // fails.
        return Singles.zip(
            QueryRx.countSingle(files),
            QueryRx.countSingle(albums),
            QueryRx.countSingle(photos),
            QueryRx.countSingle(videos),
            QueryRx.countSingle(pdfs),
            QueryRx.countSingle(favorites),
            QueryRx.countSingle(customOrder)
        ) { fileCount, albumCount, photoCount, videoCount, pdfCount, favoriteCount, customOrderCount ->
            MediaTotals(fileCount, albumCount, photoCount, videoCount, pdfCount, favoriteCount, customOrderCount)
        }
    }

    //region Progress observables

    @VisibleForTesting
    override fun observeProgress(): Flowable<Pair<Int, Int>> {
        val total = database.countWhere(AlbumDocument::class.java) { legacyMigratedFilter() }
        val completed = database.countWhere(MediaFileDocument::class.java) { legacyMigratedCheck() }
        // LATEST keeps only the newest count when downstream is slow, so intermediate progress
        // values may be skipped but the final one is delivered.
        val totalObs = QueryRx.observeCount(total).toFlowable(BackpressureStrategy.LATEST)
        val completedObs = QueryRx.observeCount(completed).toFlowable(BackpressureStrategy.LATEST)

        // The pair is (total, completed): the first argument is the album count and the second the
        // file count, whatever the lambda's parameter names suggest.
        return Flowables.combineLatest(totalObs, completedObs) { c, t -> c to t }
    }

    //endregion

    override fun reorderMediaFile(albumId: String, mediaFile: MediaFile, afterMediaFile: MediaFile): Completable =
        Completable.fromCallable { replaceFileInOrder(albumId, afterMediaFile, mediaFile) }

    @WorkerThread
    @Synchronized
    override fun removeFiles(mediaFiles: Collection<MediaFile>) {
        // Lock order here is the repository monitor (@Synchronized) and then the database object;
        // other writers should take them in the same order. Errors inside the batch are logged and
        // swallowed, so callers never see a failure.
        synchronized(database.getCouchbaseDatabase()) {
            runCatching {
                database.getCouchbaseDatabase().inBatch {
                    SaveOwnedFilesWork(database, mediaFiles, this).execute()
                }
            }.onFailure { Logger2.ErrorLogger.error(it, "Failed batch operation") }
        }
    }

    @WorkerThread
    fun stopSharing(albumDocument: AlbumDocument) {
        Logger2.ErrorLogger.info("Stopping sharing for album with ID: ${albumDocument.id}")

        // Each cache is cleared under its own lock, so the four removals are not atomic as a
        // group; another thread may briefly see some entries gone and others still present.
        synchronized(albumCache) { albumCache.remove(albumDocument.id) }
        synchronized(albumDocuments) { albumDocuments.remove(albumDocument.id) }
        synchronized(albumOverrides) { albumOverrides.remove(albumDocument.id) }
        synchronized(fileOrders) {
            // File orders are keyed by album and current user, so only this user's order entry is
            // dropped.
            fileOrders.remove(AlbumRepository4.makeFileOrderId(albumDocument.id, getCurrentUserId()))
        }

        Logger2.ErrorLogger.info("Stopping album sharing with ID: ${albumDocument.id}")
        val filesWhere = database.selectWhere(MediaFileDocument::class.java) {
            albumFilesNotInTrash(albumDocument)
        }
        // blockingGet blocks the calling thread, which is why this must run off the main thread.
        val files = QueryRx.fetchListSingle(database, filesWhere, MediaFileDocument::class.java).blockingGet()
        val overridesWhere = database.selectWhere(MediaFileOverrideDocument::class.java) {
            albumExpression(albumDocument)
        }
        val overrides = QueryRx.fetchListSingle(database, overridesWhere, MediaFileOverrideDocument::class.java)
            .blockingGet()
        val memberDocument = database
            .getDocument(
                AlbumRepository4.makeMemberId(albumDocument.id, getCurrentUserId()),
                AlbumMemberDocument::class.java
            )
        val albumOverride = database
            .getDocument(
                AlbumRepository4.makeAlbumOverrideId(albumDocument.id, getCurrentUserId()),
                AlbumOverrideDocument::class.java
            )
        val chatsWhere = database.selectWhere(ChatDocument::class.java) {
            albumIdExpression(albumDocument)
        }
        val chats = QueryRx.fetchListSingle(database, chatsWhere, ChatDocument::class.java).blockingGet()
        // All reads finish before the batch opens, so the batch contains only the writes done by
        // the work object.
        synchronized(database.getCouchbaseDatabase()) {
            runCatching {
                database.getCouchbaseDatabase().inBatch {
                    MoveFilesIntoAlbumWork(
                        database,
                        albumDocument,
                        this@AlbumRepository3,
                        files,
                        albumOverride,
                        memberDocument,
                        overrides,
                        chats
                    ).execute()
                }
            }.onFailure { Logger2.ErrorLogger.error(it, "Failed batch operation") }
        }
    }

    override fun deleteChat(chatId: String): Completable = Completable.fromCallable { deleteAlbumById(chatId) }


    override fun deleteAllAlbums(): Completable = Completable.fromCallable { syncAlbums() }

    override fun observeAlbums(vaultType: DecoyMode): Observable<List<Album2>> {
        val visibility = vaultType.toVisibility()
        // The relay holds albums for every vault type, and each subscriber filters for its own
        // visibility.
        return albumsSubject.map { it.filterAlbumsByType(visibility) }
    }

    /**
     * Only the owner may delete an album; shared albums owned by others are never deletable.
     */
    override fun isAlbumDeletable(album: Album2) = album.ownerId == getCurrentUserId()

    override fun renameAlbumWithMode(albumId: String, collaborationMode: CollaborationState?, name: String): Completable =
        Completable.fromAction { shareAlbum(albumId, name, collaborationMode) }

    override fun observeAllMediaFiles(vaultType: DecoyMode): Observable<List<MediaFile>> {
        return database.selectWhere(MediaFileDocument::class.java) {
            vaultTrashQuery(vaultType)
        }
            .orderBy(Ordering.expression(Expression.property("movedToTrashAt")).descending())
            .let { QueryRx.observeList(database, it, MediaFileDocument::class.java) }
            .mapListObservable { it.toMediaFile() }
    }

    @WorkerThread
    @Synchronized
    override fun getChatList(): Single<List<MediaFileHeader>> {

        return database.queryFiltered(MediaFileDocument::class.java) {
            ownerFilterExpression()
        }
            .let { QueryRx.fetchListSingle(database, it, MediaFileHeaderDocument::class.java) }
            .mapListSingle { s ->
                s.toHeaderState()
            }
    }

    @WorkerThread
    @Synchronized
    override fun setMediaHashAndEtag(
        mediaFileId: String,
        mediaType: MediaType2,
        mediaHash: String,
        mediaEtag: String
    ) {
        // Whitespace-only etags are rejected here as well as empty ones.
        if (mediaEtag.isBlank()) {
            Logger2.ErrorLogger.info("Cannot set blank etag for $mediaFileId")
            return
        }

        // A missing document, or one owned by another user, makes this a silent no-op.
        database
            .get(mediaFileId, MediaFileDocument::class.java)
            ?.let { MediaMappers.toMediaFile(it, getCurrentUserId(), null) }
            ?.takeIf { it.ownerId == getCurrentUserId() }
            ?.let { file ->
                synchronized(database.getCouchbaseDatabase()) {
                    runCatching {
                        database.getCouchbaseDatabase().inBatch {
                            SetMediaLocationWork(database, file, mediaType, mediaHash, mediaEtag).execute()
                        }
                    }.onFailure { Logger2.ErrorLogger.error(it, "Failed batch operation") }
                }
            }
    }

    @WorkerThread
    @Synchronized
    override fun updateMediaMetadata(
        mediaFileId: String,
        mediaType: MediaType2,
        updatedMediaHash: String,
        updatedEtag: String,
        updatedSize: Long
    ) {
        // Every precondition logs and returns instead of throwing, so callers cannot tell a
        // rejected update from an applied one.
        if (mediaType.isNonMipmap()) {
            Logger2.ErrorLogger.info("Cannot update data for $mediaFileId, non-mipmap type: $mediaType")
            return
        }
        if (updatedMediaHash.isEmpty()) {
            Logger2.ErrorLogger.info("Cannot update with an empty hash for $mediaFileId")
            return
        }
        if (updatedEtag.isEmpty()) {
            Logger2.ErrorLogger.info("Cannot update with an empty etag for $mediaFileId")
            return
        }
        // Zero and negative sizes are both rejected.
        if (updatedSize <= 0L) {
            Logger2.ErrorLogger.info("Cannot set zero size for $mediaFileId")
            return
        }
        database
            .get(mediaFileId, MediaFileDocument::class.java)
            ?.let { MediaMappers.toMediaFile(it, getCurrentUserId(), null) }
            ?.takeIf { it.isUpdatable && it.ownerId == getCurrentUserId() }
            ?.let { file ->
                synchronized(database.getCouchbaseDatabase()) {
                    runCatching {
                        database.getCouchbaseDatabase().inBatch {
                            SetMediaStatusWork(
                                database,
                                file,
                                mediaType,
                                updatedMediaHash,
                                updatedEtag,
                                updatedSize
                            ).execute()
                        }
                    }.onFailure { Logger2.ErrorLogger.error(it, "Failed batch operation") }
                }
            }
    }

    @WorkerThread
    @Synchronized
    override fun updateStorageProvider(
        mediaFileId: String,
        storageProvider: BackupProvider
    ) {
        // Ownership is checked on the raw document here, without mapping it to a MediaFile first.
        database
            .get(mediaFileId, MediaFileDocument::class.java)
            ?.takeIf { it.ownerId == getCurrentUserId() }
            ?.let { document ->
                synchronized(database.getCouchbaseDatabase()) {
                    runCatching {
                        database.getCouchbaseDatabase().inBatch {
                            // The provider is stored by its enum name, so renaming a
                            // BackupProvider constant changes what gets persisted.
                            document.storageProvider = storageProvider.name
                            database.put(document)
                        }
                    }.onFailure { Logger2.ErrorLogger.error(it, "Failed batch operation") }
                }
            }
    }

    @WorkerThread
    @Synchronized
    override fun updateUnverifiedMedia(
        mediaFileId: String,
        storageProvider: BackupProvider?,
        unverifiedMedia: List<MediaType2>
    ) {
        // No ownership check is made here; the work object receives the repository and the id and
        // does its own lookups.
        synchronized(database.getCouchbaseDatabase()) {
            runCatching {
                database.getCouchbaseDatabase().inBatch {
                    UpdateUnverifiedMediaWork(database, this@AlbumRepository3, mediaFileId, unverifiedMedia, storageProvider)
                        .execute()
                }
            }.onFailure { Logger2.ErrorLogger.error(it, "Failed batch operation") }
        }
    }

    fun updateAlbumOverride(albumId: String, block: AlbumOverrideDocument.() -> Unit) {
        val docId = AlbumRepository4.makeAlbumOverrideId(albumId, getCurrentUserId())
        // Get-or-create, keyed by album and current user: at most one override document exists per
        // user per album.
        var doc = database.getDocument(docId, AlbumOverrideDocument::class.java)
        if (doc == null) {
            doc = AlbumOverrideDocument(
                id = docId,
                uploaderId = getCurrentUserId(),
                albumId = albumId
            )
        }
        // The block runs on both a new and an existing document, and the document is always
        // written, even if the block changes nothing.
        doc.block()
        database.put(doc)
    }

    fun updateMediaFileOverride(mediaFileId: String, albumId: String, block: MediaFileOverrideDocument.() -> Unit) {
        // Keyed by album, media file and current user, so the same file has a separate override in
        // each album.
        val docId = AlbumRepository4.makeOverrideId(albumId, mediaFileId, getCurrentUserId())
        var doc = database.getDocument(docId, MediaFileOverrideDocument::class.java)
        if (doc == null) {
            doc = MediaFileOverrideDocument(
                id = docId,
                uploaderId = getCurrentUserId(),
                mediaFileId = mediaFileId,
                albumId = albumId
            )
        }
        doc.block()
        database.put(doc)
    }

    fun removeLocalOnlyFiles() {
        val where = database.queryAllWhere(MediaFileDocument::class.java) {
            localOnlyStateExpression()
        }
        // Runs asynchronously; this returns before any local-only file has been handled.
        QueryRx.fetchListSingle(database, where, MediaFileDocument::class.java)
            .subscribeSingle(::saveLocalOnlyFiles)
    }

    /**
     * Returns the first file of the album under its effective sort mode, or null if there is none
     * or the lookup fails.
     */
    fun findFirstAlbumFile(albumDocument: AlbumDocument, albumOverride: AlbumOverrideDocument?): MediaFile? {
        // The per-user override's sort mode wins, and a null override falls back to the album's
        // mode.
        val fileSortMode = albumOverride?.fileSortMode ?: albumDocument.fileSortMode
        if (fileSortMode == "byCustomFileOrder") {
            // Any failure in the custom-order lookup yields null, the same result as an empty
            // album.
            return runCatching {
                observeAlbumFiles(albumDocument.id, ImportSortOrder.BY_CUSTOM_FILE_ORDER)
                    .firstOrError()
                    .map { firstResultOf(it) }
                    .onErrorReturn { emptyLookupOnError(it) }
                    .blockingGet()
                    .toNullable()
            }.getOrNull()
        }
        // Any mode other than the two named ones sorts by import time. The ascending id is a
        // tie-breaker, so files with equal timestamps still give a stable first result.
        val orderings = if (fileSortMode == "byCreatedAt") {
            arrayOf(
                Ordering.expression(Expression.property("createdAtOnDevice")).descending(),
                Ordering.expression(Expression.property("id")).ascending()
            )
        } else {
            arrayOf(
                Ordering.expression(Expression.property("importedAt")).descending(),
                Ordering.expression(Expression.property("id")).ascending()
            )
        }
        val limit = database.selectWhere(MediaFileDocument::class.java) {
            albumMediaExpression(albumDocument)
        }
            .orderBy(*orderings)
            .limit(Expression.intValue(1))
        // A query failure returns null instead of propagating.
        return runCatching {
            val document = QueryRx.fetchListSingle(database, limit, MediaFileDocument::class.java)
                .blockingGet()
                .firstOrNull()
            if (document == null) {
                null
            } else {
                // Files owned by someone else may carry a per-user override
                val override = if (document.ownerId == getCurrentUserId()) {
                    null
                } else {
                    // The override id uses the file's own albumId, not the id of the album that
                    // was passed in.
                    database.fetchDocument(
                        AlbumRepository4.makeOverrideId(document.albumId, document.id, getCurrentUserId()),
                        MediaFileOverrideDocument::class.java
                    )
                }
                MediaMappers.toMediaFile(document, getCurrentUserId(), override)
            }
        }.getOrNull()
    }

    override fun countFiles(files: Collection<MediaFile>): Single<Int> =
        Single.fromCallable { insertMediaFiles(files) }

}
