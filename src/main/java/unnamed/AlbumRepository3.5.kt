package unnamed

import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.couchbase.lite.Expression
import com.couchbase.lite.Ordering
import com.galtetor.core.rewrite.media.UnknownAlbumChatModeException
import com.galtetor.core.rewrite.media.UnknownAlbumCollaborationException
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.AlbumMemberDocument
import com.galtetor.core.rewrite.media.db.AlbumOrderDocument
import com.galtetor.core.rewrite.media.db.AlbumOverrideDocument
import com.galtetor.core.rewrite.media.db.CommentedFileIdDocument
import com.galtetor.core.rewrite.media.db.FileOrderDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.db.MediaFileHeaderDocument
import com.galtetor.core.rewrite.media.db.MediaFileOverrideDocument
import com.galtetor.core.rewrite.media.db.OrphanedFileStatDocument
import com.galtetor.core.rewrite.media.db.StorageProviderStatDocument
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.ConcurrentHashMap

/**
 * Album and media-file repository backed by the document store. Blocking methods hold the instance
 * lock and wait on query results, so they must run off the main thread.
 */
class AlbumRepository3(
    val database: DocumentStore,
    val flags: FlagStore,
    val accountProvider: AccountProvider,
    val worker: BackgroundWorker,
    val privateFileStore: FileStore,
    val decoyFileStore: FileStore,
    val privateVaultState: VaultState,
    val decoyVaultState: VaultState,
    val albums: CachedRelay<List<Album2>>,
    var vaultType: DecoyMode
) : AlbumRepository {
    var started: Boolean = false
    val albumCache: ConcurrentHashMap<String, Album2> = ConcurrentHashMap()

    companion object

    /**
     * The work runs at subscription time, not when this method is called.
     */
    override fun clearPassword(albumId: String): Completable =
        Completable.fromCallable { clearAlbumPassword(this, albumId) }

    override fun observeDatabaseEvents(): Flowable<DatabaseEvent> = database.events()

    override fun notifyChatTargetsIfNeeded(): Completable {
        // The flag is read when this method is called, not on subscription. A Completable built
        // before the flag was set still notifies when subscribed.
        if (flags.isSet(StoredFlag.CHAT_TARGETS_NOTIFIED)) {
            return Completable.complete()
        }
        return Completable.fromCallable { notifyChatTargets(this) }
    }

    override fun observeAlbum(albumId: String): Observable<Album2> =
        albums.map { requireAlbumById(albumId, it) }

    /**
     * Synchronized so that two concurrent callers cannot both see a zero count and both save the
     * same album.
     */
    @WorkerThread
    @Synchronized
    override fun ensureSpecialAlbum(specialAlbum: SpecialAlbum, vaultType: DecoyMode): Boolean {
        // The main album's id is the vault id. Other special albums use "<key>_<userId>", which
        // gives one album per user and key.
        val albumId = when (specialAlbum) {
            SpecialAlbum.MAIN -> getVaultId(vaultType)
            else -> specialAlbum.key + "_" + getCurrentUserId()
        }
        if (database.contains(albumId)) {
            return true
        }
        val where = database.countWhere(AlbumDocument::class.java) { byId(albumId) }
        // The count is nullable. A null count falls through without saving, and the method then
        // returns false if the id is still absent.
        val count: Int? = CouchbaseQueries.fetchCount(where).blockingGet()
        // Only create the album when no document with this id exists yet
        if (count == 0) {
            val name = specialAlbum.name
            val ownerId = getCurrentUserId()
            // Any mode other than DECOY is stored in the private vault.
            val vaultId = when (vaultType) {
                DecoyMode.DECOY -> VaultIds.vaultId(Vault.DECOY)
                else -> VaultIds.vaultId(Vault.PRIVATE)
            }
            val key = specialAlbum.key
            val document = AlbumDocument(
                albumId, null, false, ownerId, false, name, vaultId, key, null, null, null, null, 0.0
            )
            AppLog.log("Main album created: $albumId")
            database.save(document)
        }
        // This re-checks the store instead of returning true, so a save that did not persist is
        // reported as false.
        return database.contains(albumId)
    }

    fun queryOrphanedFileStats(existingAlbumIds: List<String>): Single<List<OrphanedFileStat>> {
        val expressions = existingAlbumIds.map { Expression.string(it) }.toTypedArray()
        val groupBy = database.selectWhere(OrphanedFileStatDocument::class.java) { notInAlbumsFilter(this, expressions) }
            .groupBy(Expression.property("vaultType"))
        return CouchbaseQueries.fetchQueryResult(database, groupBy, OrphanedFileStatDocument::class.java)
            .mapItemsSingle { it.toOrphanedFileStat() }
    }

    fun observeAlbumOrderDocuments(): Observable<List<AlbumOrderDocument>> {
        val where = database.selectWhere(AlbumOrderDocument::class.java) { ownerMatches(this) }
        return CouchbaseQueries.observeQueryResult(database, where, AlbumOrderDocument::class.java)
    }

    override fun observeAlbumMembers(albumId: String): Observable<List<AlbumMember>> {
        val orderBy = database.selectWhere(AlbumMemberDocument::class.java) { albumSharedFilter(albumId) }
            .orderBy(Ordering.expression(Expression.property("joinedAt")).ascending())
        return CouchbaseQueries.observeQueryResult(database, orderBy, AlbumMemberDocument::class.java)
            .mapItems { toAlbumMember(it) }
    }

    /**
     * Blocks on the query result. Call it only from a worker thread.
     */
    @WorkerThread
    @Synchronized
    override fun getLegacyAlbumDocuments(): List<AlbumDocument> {
        val where = database.selectWhere(AlbumDocument::class.java) { legacyMigratedExpression() }
        return CouchbaseQueries.fetchQueryResult(database, where, AlbumDocument::class.java).blockingGet()
    }

    override fun renameAlbum(albumId: String, name: String): Completable =
        Completable.fromAction { renameSharedAlbum(this, albumId, name) }

    override fun observeHasFilesNotBackedUp(): Observable<Boolean> {
        val where = database.countWhere(MediaFileHeaderDocument::class.java) { notBackedUpExpression(this) }
        // Emits true whenever at least one header is not backed up, and re-emits as that count
        // changes.
        return CouchbaseQueries.observeCount(where).map { isPositive(it) }
    }

    fun observeAlbumOverrideDocuments(): Observable<List<AlbumOverrideDocument>> {
        val where = database.selectWhere(AlbumOverrideDocument::class.java) { ownerMatchesOnly(this) }
        return CouchbaseQueries.observeQueryResult(database, where, AlbumOverrideDocument::class.java)
    }

    /**
     * Every mode except DECOY resolves to the private vault state.
     */
    override fun vaultState(vaultType: DecoyMode): VaultState = when (vaultType) {
        DecoyMode.DECOY -> decoyVaultState
        else -> privateVaultState
    }

    override fun updateAlbumOrder(albums: List<Album2>, vaultType: DecoyMode): Completable =
        Completable.fromCallable { saveAlbumOrder(this, vaultType, albums) }

    override fun observeMediaFileCounts(): Observable<MediaFileCounts> {
        val ownedWhere = database.countWhere(MediaFileDocument::class.java) { ownedByCurrentUser(this) }
        val backedUpWhere = database.countWhere(MediaFileDocument::class.java) { backedUpFilesExpression(this) }
        val localOnlyWhere = database.countWhere(MediaFileDocument::class.java) { localOnlyFilesExpression(this) }
        val trashedWhere = database.countWhere(MediaFileDocument::class.java) { trashedFilesExpression(this) }
        // combineLatest emits nothing until all four count queries have produced a value.
        return Observables.combineLatest(
            CouchbaseQueries.observeCount(ownedWhere),
            CouchbaseQueries.observeCount(backedUpWhere),
            CouchbaseQueries.observeCount(localOnlyWhere),
            CouchbaseQueries.observeCount(trashedWhere)
        ) { t1, t2, t3, t4 -> MediaFileCounts(t1, t2, t3, t4) }
    }

    /**
     * Takes only the relay's first value. The single errors if the relay completes without
     * emitting.
     */
    override fun getAlbums(): Single<List<Album2>> = albums.firstOrError()

    fun observeAlbumDocuments(): Observable<List<AlbumDocument>> {
        val orderBy = database.selectWhere(AlbumDocument::class.java) { ownerOrSharedFilter2(this) }
            .orderBy(Ordering.expression(Expression.property("createdAt")).ascending())
        return CouchbaseQueries.observeQueryResult(database, orderBy, AlbumDocument::class.java)
    }

    @WorkerThread
    @Synchronized
    override fun getLegacyMediaFileDocuments(): List<MediaFileDocument> {
        val where = database.selectWhere(MediaFileDocument::class.java) { legacyMigratedFlagExpression() }
        return CouchbaseQueries.fetchQueryResult(database, where, MediaFileDocument::class.java).blockingGet()
    }

    override fun observeCommentStat(): Observable<CommentStat> {
        val allWhere = database.countWhere(CommentedFileIdDocument::class.java) { alwaysTrueQuery() }
        val ownWhere = database.countWhere(CommentedFileIdDocument::class.java) { ownerExpression(this) }
        return Observable.combineLatest(
            CouchbaseQueries.observeCount(allWhere),
            CouchbaseQueries.observeCount(ownWhere),
            BiFunction<Int, Int, CommentStat> { total, own -> newDimensions(total, own) }
        )
    }

    override fun observeAlbumFiles(albumId: String, sortOrder: ImportSortOrder): Observable<ItemsResult<MediaFile>> {
        // Every ordering ends with id ascending, so files that share a timestamp keep a stable
        // order. Custom order starts from the imported-at order, and the saved file order is
        // applied on top of it.
        val orderings = when (sortOrder) {
            ImportSortOrder.BY_IMPORTED_AT -> arrayOf(
                Ordering.expression(Expression.property("importedAt")).descending(),
                Ordering.expression(Expression.property("id")).ascending()
            )
            ImportSortOrder.BY_CREATED_ON_DEVICE -> arrayOf(
                Ordering.expression(Expression.property("createdAtOnDevice")).descending(),
                Ordering.expression(Expression.property("id")).ascending()
            )
            ImportSortOrder.BY_CUSTOM_FILE_ORDER -> arrayOf(
                Ordering.expression(Expression.property("importedAt")).descending(),
                Ordering.expression(Expression.property("id")).ascending()
            )
        }
        val document = database.findDocument(albumId, AlbumDocument::class.java)
        // A missing album document is treated like an unshared album, so only the owned,
        // non-trashed filter is used.
        if (document == null || !document.isShared) {
            val orderBy = database.selectWhere(MediaFileDocument::class.java) { albumOwnedNotTrashed(albumId, this) }
                .orderBy(*orderings)
            val fileOrder = if (sortOrder == ImportSortOrder.BY_CUSTOM_FILE_ORDER) {
                val where = database.selectById(
                    AlbumRepository.fileOrderId(albumId, getCurrentUserId()),
                    FileOrderDocument::class.java
                )
                CouchbaseQueries.observeOptionalDocument(database, where, FileOrderDocument::class.java)
            } else {
                // Without custom ordering, a single absent value lets the flatMap below run
                // exactly once.
                Observable.just(Optional.absent<FileOrderDocument>())
            }
            return fileOrder.flatMap { observeSortedMediaFiles(sortOrder, this, orderBy, it) }
        }
        // Shared albums combine the current user's and the owner's file order and apply per-file overrides
        val orderBy = database.selectWhere(MediaFileDocument::class.java) { albumVisibleToOwnerOrShared(albumId, this) }
            .orderBy(*orderings)
        val fileOrder = if (sortOrder == ImportSortOrder.BY_CUSTOM_FILE_ORDER) {
            val where = database.selectById(
                AlbumRepository.fileOrderId(albumId, getCurrentUserId()),
                FileOrderDocument::class.java
            )
            // The owner's order is looked up by the album's ownerId, which can differ from the
            // current user.
            val ownerWhere = database.selectById(
                AlbumRepository.fileOrderId(albumId, document.ownerId),
                FileOrderDocument::class.java
            )
            Observable.combineLatest(
                CouchbaseQueries.observeOptionalDocument(database, where, FileOrderDocument::class.java),
                CouchbaseQueries.observeOptionalDocument(database, ownerWhere, FileOrderDocument::class.java),
                BiFunction<Optional<FileOrderDocument>, Optional<FileOrderDocument>, Optional<FileOrderDocument>> { mine, owner ->
                    preferCustomOrder(mine, owner)
                }
            )
        } else {
            Observable.just(Optional.absent<FileOrderDocument>())
        }
        val files = fileOrder.flatMap { sortedMediaFilesQuery(sortOrder, this, orderBy, it) }
        // Overrides are matched to files by fileId. If several overrides share a fileId, the first
        // one in query order wins.
        val overridesWhere = database.selectWhere(MediaFileOverrideDocument::class.java) { albumOwnedFilter(albumId, this) }
        val overrides = CouchbaseQueries.observeQueryResult(database, overridesWhere, MediaFileOverrideDocument::class.java)
        // Emits only after both the file list and the overrides have produced a value. The result
        // then re-emits when either one changes.
        return Observables.combineLatest(files, overrides) { result, overrideDocuments ->
            val mediaFiles = result.items.map { fileDocument ->
                val override = overrideDocuments.firstOrNull { it.fileId == fileDocument.id }
                MediaMappers.toMediaFile(fileDocument, getCurrentUserId(), override)
            }
            ItemsResult(mediaFiles, result.metadata)
        }
    }

    /**
     * The lock covers only building the query. Emissions arrive later, outside it.
     */
    @WorkerThread
    @Synchronized
    override fun observeAllMediaFiles(): Observable<List<MediaFile>> {
        val orderBy = database.selectAllWhere(MediaFileDocument::class.java) { ownerOrSharedAny(this) }
            .orderBy(Ordering.expression(Expression.property("importedAt")).ascending())
        return CouchbaseQueries.observeQueryResult(database, orderBy, MediaFileDocument::class.java)
            .mapItems { toOwnedMediaFile(this, it) }
    }

    fun observeFileOrderDocuments(): Observable<List<FileOrderDocument>> {
        val where = database.selectWhere(FileOrderDocument::class.java) { ownerOrSharedAll(this) }
        return CouchbaseQueries.observeQueryResult(database, where, FileOrderDocument::class.java)
    }

    @WorkerThread
    @Synchronized
    override fun getMediaFile(mediaFileId: String): MediaFile? {
        val document = database.getDocument(mediaFileId, MediaFileDocument::class.java)
        // No override is passed, so values from per-file override documents are not applied here.
        return if (document != null) MediaMappers.toMediaFile(document, getCurrentUserId(), null) else null
    }

    override fun observeCommentedFileIds(albumId: String): Observable<Set<String>> {
        val groupBy = database.selectWhere(CommentedFileIdDocument::class.java) { albumFilesExpression(albumId, this) }
            .groupBy(Expression.property("targetId"))
        return CouchbaseQueries.observeQueryResult(database, groupBy, CommentedFileIdDocument::class.java)
            .map { toFileIdSet(it) }
    }

    override fun setPassword(albumId: String, hashedPassword: String): Completable =
        Completable.fromCallable { setAlbumPassword(this, albumId, hashedPassword) }

    override fun joinAlbum(joinResponse: ErrorCodeSets.JoinResponse, name: String): Completable =
        Completable.fromCallable { updateSharedMemberName(joinResponse, this, name) }

    override fun setChatMode(albumId: String, chatMode: ChatMode?): Completable {
        // UNKNOWN is rejected before anything is stored. A null mode is passed through to the
        // setter.
        if (chatMode == ChatMode.UNKNOWN) {
            return Completable.error(UnknownAlbumChatModeException("Cannot set chat mode to UNKNOWN"))
        }
        return Completable.fromAction { setAlbumChatMode(this, albumId, chatMode) }
    }

    @VisibleForTesting
    override fun observeStorageProviderStats(): Observable<List<StorageProviderStat>> {
        val where = database.selectWhere(StorageProviderStatDocument::class.java) { backedUpFilesQuery(this) }
        return CouchbaseQueries.observeQueryResult(database, where, StorageProviderStatDocument::class.java)
            .mapItems { it.toStorageProviderStat() }
    }

    override fun setCollaborationMode(albumId: String, collaborationMode: CollaborationState?): Completable {
        // UNKNOWN is rejected up front, while a null state is passed on unchanged.
        if (collaborationMode == CollaborationState.UNKNOWN) {
            return Completable.error(
                UnknownAlbumCollaborationException("Cannot set collaboration mode to UNKNOWN")
            )
        }
        return Completable.fromAction { setAlbumCollaborationMode(this, albumId, collaborationMode) }
    }

    override fun observeAlbumMemberCount(albumId: String): Observable<Int> {
        val where = database.countWhere(AlbumMemberDocument::class.java) { sharedAlbumFilter(albumId) }
        return CouchbaseQueries.observeCount(where)
    }
}
