/*
 * Keeps albums and media files in a Couchbase Lite document store and exposes them as RxJava
 * streams and as blocking lookups. start() sets up the live pipeline: album, album-override and
 * file-order documents refill the concurrent caches, buildAlbum turns each album document plus the
 * user's override into an Album2, and the results are published through albumsSubject, which the
 * album observers read. Requeries for ids gathered from file changes and albumIdsRelay are
 * published the same way. Writes go straight to the store, many inside inBatch under the store's
 * lock; an album owner edits the album or file document itself, while any other member writes a
 * per-user override document. Methods that change albums push the affected ids into albumIdsRelay,
 * which reaches the album pipeline only after start() has subscribed to it. The UnitOfWork classes
 * at the end carry out batched writes: leaving a shared album, patching media entries, applying
 * change lists and clearing passwords.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.couchbase.lite.Expression
import com.couchbase.lite.OrderBy
import com.couchbase.lite.Ordering
import com.couchbase.lite.UnitOfWork
import com.couchbase.lite.Where
import com.galtetor.core.rewrite.media.AlbumAlreadyExistsException
import com.galtetor.core.rewrite.media.UnknownAlbumChatModeException
import com.galtetor.core.rewrite.media.UnknownAlbumCollaborationException
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.AlbumMemberDocument
import com.galtetor.core.rewrite.media.db.AlbumOrderDocument
import com.galtetor.core.rewrite.media.db.AlbumOverrideDocument
import com.galtetor.core.rewrite.media.db.AlbumPositionDocument
import com.galtetor.core.rewrite.media.db.AuxiliarySharedStatDocument
import com.galtetor.core.rewrite.media.db.ChatDocument
import com.galtetor.core.rewrite.media.db.CommentedFileIdDocument
import com.galtetor.core.rewrite.media.db.CustomOrderStatDocument
import com.galtetor.core.rewrite.media.db.FileOrderDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.db.MediaFileHeaderDocument
import com.galtetor.core.rewrite.media.db.MediaFileOverrideDocument
import com.galtetor.core.rewrite.media.db.OrphanedFileStatDocument
import com.galtetor.core.rewrite.media.db.QuotaWatcherStatDocument
import com.galtetor.core.rewrite.media.db.StorageProviderStatDocument
import com.galtetor.core.rewrite.media.db.VaultAlbumStatDocument
import com.galtetor.core.rewrite.media.db.VaultFileStatDocument
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Album and media-file repository over the media document store, holding album documents, album
 * overrides, file orders and albums in concurrent maps that callers may pass in. Blocking methods
 * hold the instance lock and wait on query results, so they must run off the main thread.
 */
class AlbumRepository3(
    @JvmField val context: Context,
    @JvmField val database: MediaMetaStore,
    @JvmField val accountSingle: Single<AccountManager2>,
    @JvmField val sharingRepository: DocumentFlagStore,
    private val analytics: AnalyticsDispatcher,
    @JvmField val clock: TimeKeeper,
    @JvmField val albumDocumentCache: ConcurrentHashMap<String, AlbumDocument> = ConcurrentHashMap(),
    @JvmField val albumOverrides: ConcurrentHashMap<String, AlbumOverrideDocument> = ConcurrentHashMap(),
    @JvmField val fileOrders: ConcurrentHashMap<String, FileOrderDocument> = ConcurrentHashMap(),
    @JvmField val albumCache: ConcurrentHashMap<String, Album2> = ConcurrentHashMap()
) : AlbumRepository4 {
    /** The current set of user albums */
    val albumsSubject: BehaviorRelay<List<Album2>> = BehaviorRelay.create()
    /** The current set of user album orders */
    val albumOrders: BehaviorRelay<List<AlbumOrderDocument>> = BehaviorRelay.create()
    /** Album ids whose albums are reloaded */
    val albumIdsRelay: PublishRelay<Set<String>> = PublishRelay.create()

    /**
     * Holds whether the account has the FOLDER_ICON feature. start sets it and
     * onFeatureFlagsChanged keeps it current. buildAlbum honours stored "file" and "icon" covers
     * only while it is true; otherwise every album shows its first file.
     */
    var active = false
    /**
     * Starts as REAL and is changed only by clearVault. The interface reads it through vaultType2.
     */
    var vaultType: DecoyMode = DecoyMode.REAL

    override val vaultType2: DecoyMode get() = vaultType

    /**
     * Read once, on first use; resolving it may block on the account, so it must not be read first
     * on the main thread.
     */
    override val currentUserId: String by lazy { AccountPolicy.getCouchbaseOwnerId(context, accountSingle) }

    /**
     * Runs the writes as one batch under the database lock. A failure is only logged, so callers
     * never see it.
     */
    private fun inBatch(work: () -> Unit) {
        // Locking the same object that deleteMemberContent locks keeps these batches from
        // interleaving. Java monitors are reentrant, so a nested inBatch on the same thread still
        // proceeds, as when ApplyChangesWork calls removeFiles. Any exception thrown inside work
        // is caught by runCatching as well.
        synchronized(database.database) {
            runCatching {
                database.database.inBatch(UnitOfWork<Exception> { work() })
            }.exceptionOrNull()?.let { AppLogger.error(it, "Failed batch operation") }
        }
    }

    /**
     * Returns null when no active album document has this id, and createNamedAlbum turns that null
     * into NoSuchElementException. A name equal to the localized main-album title is refused
     * before the store is read.
     */
    private fun renameAlbumDocument(name: String, albumId: String): Album2? {
        val mainAlbum = SpecialAlbum.MAIN
        if (context.getString(mainAlbum.title) == name) {
            throw AlbumAlreadyExistsException()
        }
        val document = database.getActiveDocument(albumId, AlbumDocument::class.java) ?: return null
        document.name = name
        // The vault is derived from the document's type string: only "decoy" maps to the decoy
        // vault, and any other value maps to the real vault.
        val albumVaultType = if (document.type == "decoy") VaultType.DECOY else VaultType.REAL
        // && binds tighter than ||, so the document is stored unchanged in three cases: it is not
        // a main or secondary-main special album, it is not legacy-migrated, or it is the vault's
        // own main album. Only a migrated main-kind album whose id differs from getVaultId reaches
        // the copy below.
        if (document.specialType != mainAlbum.key && document.specialType != SpecialAlbum.SECONDARY_MAIN.key
            || !document.isLegacyMigrated || document.id == getVaultId(albumVaultType)
        ) {
            database.put(document)
            return document.toAlbumModel(currentUserId, null)
        }
        // The copy keeps the new name set above but drops specialType, so the renamed album is
        // stored as an ordinary album from then on.
        val updated = document.copy(specialType = null)
        database.put(updated)
        return updated.toAlbumModel(currentUserId, null)
    }

    /**
     * Matches the user's own files whose backupState is the BACKED_UP name.
     */
    private fun backedUpFilesExpression(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("backupState").equalTo(Expression.string(BackupState.BACKED_UP.backupStateName())))

    /**
     * Runs for every shared-album change event in start. It drops the album from both caches and
     * returns a snapshot of the remaining cached albums. The snapshot is taken under the same
     * albumCache lock as the removal, so it never still contains the removed album.
     */
    private fun removeSharingAlbum(removedSharingAlbumId: String): List<Album2> {
        val albums = ArrayList<Album2>()
        synchronized(albumDocumentCache) {
            albumDocumentCache.remove(removedSharingAlbumId)
        }
        synchronized(albumCache) {
            albumCache.remove(removedSharingAlbumId)
            albums.addAll(albumCache.values)
        }
        // In start, an empty result is filtered out before albumsSubject, so this path never
        // publishes an empty album list.
        return albums.sortedBy { it.index }
    }

    /**
     * Matches chats whose target is this file inside this album, limited to chats the user wrote
     * or chats marked shared.
     */
    private fun sharedFileChatsExpression(fileId: String, albumId: String): Expression =
        Expression.property("targetId").equalTo(Expression.string(fileId))
            .and(Expression.property("targetType").equalTo(Expression.string("file")))
            .and(Expression.property("albumId").equalTo(Expression.string(albumId)))
            .and(
                Expression.property("ownerId").equalTo(Expression.string(currentUserId))
                    .or(Expression.property("isShared").equalTo(Expression.booleanValue(true)))
            )

    // Albums without a stored position keep their current index
    private fun applyAlbumOrder(albums: List<Album2>, sorting: List<AlbumOrderDocument>): List<Album2> {
        // Only the first order document is used. filterSortingByVaultType has already narrowed the
        // list to one vault, and albumOrderId gives one document per vault and user. With no order
        // document the albums come back unchanged and unsorted.
        val albumOrder = sorting.firstOrNull()?.albumOrder ?: return albums
        return albums.map { album ->
            val position = albumOrder.firstOrNull { it.albumId == album.id }
            // Example: stored positions B→0 and A→1 turn albums A(index 5) and B(index 7) into
            // A(index 1) and B(index 0). An album C with no position keeps its index, then the
            // list is sorted by Album2's own ordering.
            album.copy(index = position?.index?.toLong() ?: album.index)
        }.sorted()
    }

    // Chats name their author by ownerId, so the map is keyed by the member's ownerId.
    private fun membersToNames(members: List<AlbumMember>): Map<String, String> =
        members.associate { it.ownerId to it.name }

    /**
     * Used as the filter on the shared-album branch in start.
     */
    private fun isNotEmptyList(list: List<*>): Boolean = list.isNotEmpty()

    /**
     * The members map is built once by observeFileVersions, and each chat takes its author's name
     * from it by ownerId. An author who is not among the members gets the fallback given here.
     */
    private fun observeChats(orderBy: OrderBy, members: Map<String, String>): ObservableSource<List<ChatEntry>> =
        CouchbaseQueries.observeList(database, orderBy, ChatDocument::class.java).mapListObservable { document ->
            ChatDocumentMapper.toDocumentModel(document, currentUserId, members[document.ownerId] ?: "")
        }

    /**
     * Feeds the list query in observeAllMediaFiles. It holds the user's trashed files of one
     * vault, matched on the vault type's name.
     */
    private fun trashedFilesExpression(vaultType: VaultType): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(true)))
            .and(Expression.property("vaultType").equalTo(Expression.string(vaultType.vaultTypeName())))

    /**
     * The same condition as trashedFilesExpression, used for the count in observeFileCount.
     */
    private fun trashedFilesCountExpression(vaultType: VaultType): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(true)))
            .and(Expression.property("vaultType").equalTo(Expression.string(vaultType.vaultTypeName())))

    /**
     * Returns null only when the album document is missing. Completable.fromCallable ignores the
     * result, so setAvailableOffline completes either way. The owner changes the album document;
     * any other member gets the flag in their own override.
     */
    private fun setAlbumAvailableOffline(albumId: String, availableOffline: Boolean): Unit? {
        val document = database.getActiveDocument(albumId, AlbumDocument::class.java) ?: return null
        if (document.ownerId == currentUserId) {
            document.isAvailableOffline = availableOffline
            database.put(document)
        } else {
            updateAlbumOverride(albumId) { isAvailableOffline = availableOffline }
        }
        return Unit
    }

    /**
     * Maps a trashed document without any override; observeAllMediaFiles lists only the user's own
     * files.
     */
    private fun trashedDocumentToMediaFile(document: MediaFileDocument): MediaFile =
        document.toMediaFile(currentUserId, null)

    /**
     * A condition that is always true, so the count or query covers every document of the
     * requested type.
     */
    private fun matchAllExpression(): Expression = Expression.booleanValue(true)

    /**
     * Matches documents the user owns plus any document marked shared.
     */
    private fun ownedOrSharedExpression(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .or(Expression.property("isShared").equalTo(Expression.booleanValue(true)))

    /**
     * Follows the same owner-or-override rule as setAlbumAvailableOffline. A null password clears
     * it.
     */
    private fun writeAlbumPassword(albumId: String, password: String?): Unit? {
        val document = database.getActiveDocument(albumId, AlbumDocument::class.java) ?: return null
        // For a member who is not the owner, updateAlbumOverride creates the override if it does
        // not exist, so setting or clearing a password always leaves an override document behind.
        if (document.ownerId == currentUserId) {
            document.password = password
            database.put(document)
        } else {
            updateAlbumOverride(albumId) { this.password = password }
        }
        return Unit
    }

    override fun addAlbumMember(albumId: String, albumMember: AlbumMember): Completable =
        Completable.fromAction { deleteMemberContent(this, albumId, albumMember) }

    /**
     * Files to give up first: Couchbase Lite sorts false before true, so this puts files outside
     * the real vault first, then trashed files, then the newest imports. The limit applies after
     * this ordering.
     */
    @WorkerThread
    @Synchronized
    override fun getLatestMediaFiles(limit: Int): Single<List<MediaFile>> {
        // ownerBackedUpFilter keeps the user's files in any backup state other than LOCAL_ONLY.
        // Example with limit 2: decoy file X (trashed), real file Y (not trashed, newest) and real
        // file Z (trashed) come out as X and then Z. The vaultType test is false only for X, and
        // among Y and Z the not-in-trash test is false only for Z.
        val query = database.queryTypedDocuments(MediaFileDocument::class.java) { ownerBackedUpFilter(this) }
            .orderBy(
                Ordering.expression(Expression.property("vaultType").equalTo(Expression.string("real"))).ascending(),
                Ordering.expression(Expression.property("isInTrash").equalTo(Expression.booleanValue(false))).ascending(),
                Ordering.expression(Expression.property("importedAt")).descending()
            )
            .limit(Expression.intValue(limit))
        // @Synchronized covers only building the query. The lock is released when the Single is
        // returned, before any subscriber runs it.
        return CouchbaseQueries.fetchListSingle(database, query, MediaFileDocument::class.java)
            .mapListSingle { document -> mapMediaFile(this, document) }
    }

    /**
     * Writes the album's document; the album cache is refreshed through albumIdsRelay.
     */
    fun updateAlbum(album: Album2): Completable =
        Completable.fromAction {
            database.put(album.toAlbumDocument())
            // albumIdsRelay is a PublishRelay, so an id accepted before start has subscribed is
            // dropped and no rebuild follows.
            albumIdsRelay.accept(setOf(album.id))
        }

    /**
     * Runs applyAlbumCover at subscription time; a missing album completes without any write.
     */
    override fun setAlbumCover(albumId: String, coverType: ImageDisplayMode, coverId: String?): Completable =
        Completable.fromCallable { applyAlbumCover(albumId, coverType, coverId) }

    /**
     * Runs handleSharedAlbumLeaving at subscription time, which goes through stopSharing. An id
     * with no active album document completes without doing anything.
     */
    override fun removeAlbum(albumId: String): Completable =
        Completable.fromAction { handleSharedAlbumLeaving(albumId) }

    /**
     * toQuotaWatcherStat reads the first row, so an empty result fails the Single with
     * NoSuchElementException. The instance lock is held only while this getter builds the Single.
     */
    override val albumStats: Single<QuotaStat>
        @WorkerThread
        @Synchronized
        get() {
            val where = database.queryTypedDocuments(QuotaWatcherStatDocument::class.java) { ownerMatches(this) }
            return CouchbaseQueries.fetchListSingle(database, where, QuotaWatcherStatDocument::class.java)
                .map { list -> toQuotaWatcherStat(list) }
        }

    /**
     * Files to back up next: the reverse of getLatestMediaFiles, real-vault files first, then files
     * not in trash, then the oldest imports.
     */
    @WorkerThread
    @Synchronized
    override fun getRandomMediaFiles(limit: Int): Single<List<MediaFile>> {
        // ownedLocalOnlyFiles limits this to the user's LOCAL_ONLY files. Because the boolean
        // orderings are descending, rows where a test is true come first.
        val query = database.queryTypedDocuments(MediaFileDocument::class.java) { ownedLocalOnlyFiles() }
            .orderBy(
                Ordering.expression(Expression.property("vaultType").equalTo(Expression.string("real"))).descending(),
                Ordering.expression(Expression.property("isInTrash").equalTo(Expression.booleanValue(false))).descending(),
                Ordering.expression(Expression.property("importedAt")).ascending()
            )
            .limit(Expression.intValue(limit))
        return CouchbaseQueries.fetchListSingle(database, query, MediaFileDocument::class.java)
            .mapListSingle { document -> mapAlbumMediaFile(this, document) }
    }

    /**
     * Saves exactly these files' ids as the user's custom order for the album and replaces any
     * earlier order. Nothing here changes the files' albumId.
     */
    override fun addFilesToAlbum(albumId: String, mediaFiles: List<MediaFile>): Completable =
        Completable.fromCallable { saveFileOrder(albumId, mediaFiles) }

    /**
     * Takes the first album list from albumsSubject and counts the user's non-trashed files whose
     * albumId is not one of those albums, per vault type. One analytics event with a key per vault
     * is sent only when some vault has at least one such file. The subscription is not kept, so it
     * cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    fun logOrphanedFiles() {
        allAlbums
            .map { albums -> albums.map { it.id } }
            .flatMap { albumIds -> queryOrphanedFileStats(albumIds) }
            .subscribeBy(onSuccess = { counts ->
                if (counts.any { it.fileCount > 0 }) {
                    analytics.track(
                        AnalyticsEvents.ORPHANED_FILE_COUNT,
                        counts.associate { "${it.vaultType.vaultTypeName()} vault orphaned file count" to it.fileCount }
                    )
                }
            }, onError = { Logger.e(it) })
    }

    /**
     * Runs applyAlbumSortOrder at subscription, which also queues the album for a rebuild.
     */
    override fun setSortOrder(albumId: String, sortOrder: ImportSortOrder): Completable =
        Completable.fromCallable { applyAlbumSortOrder(albumId, sortOrder) }

    /**
     * Runs createAlbumDocument at subscription, so a duplicate name reaches the subscriber as
     * AlbumAlreadyExistsException.
     */
    override fun createAlbum(name: String, vaultType: VaultType): Single<Album2> =
        Single.fromCallable { createAlbumDocument(name, vaultType) }

    // Own chats are deleted, chats of other members are only purged locally
    @WorkerThread
    fun cleanupComments(fileId: String) {
        // blockingGet waits on the calling thread. start calls this for every id that
        // foreignFileIds emits.
        val where = database.queryTypedDocuments(ChatDocument::class.java) {
            Expression.property("targetId").equalTo(Expression.string(fileId))
        }
        val chats = CouchbaseQueries.fetchListSingle(database, where, ChatDocument::class.java).blockingGet()
        for (document in chats) {
            if (document.ownerId == currentUserId) {
                // In Couchbase Lite, delete leaves a tombstone that replication carries to other
                // devices.
                database.delete(document.id)
                continue
            }
            // purge removes the local copy without a tombstone, so the author's document stays on
            // other devices.
            database.purge(document.id)
        }
    }

    /**
     * Runs refreshAlbumFiles at subscription and returns the target album it was given.
     */
    override fun copyFilesToAlbum(files: Collection<MediaFile>, album: Album2): Single<Album2> =
        Single.fromCallable { refreshAlbumFiles(files, album) }

    /**
     * The file's id goes into albumIdsRelay. requeryAlbums treats each id as an album id or as a
     * cover-file id, so any album whose cover is this file is rebuilt.
     */
    @WorkerThread
    @Synchronized
    override fun removeMediaFile(mediaFile: MediaFile) {
        database.put(mediaFile.toDocument())
        albumIdsRelay.accept(setOf(mediaFile.id))
    }

    /**
     * Runs deleteFiles, which moves the files into the given vault's trash. The Single gives how
     * many files were passed in.
     */
    override fun countMatchingFiles(files: Collection<MediaFile>, vaultType: VaultType): Single<Int> =
        Single.fromCallable { deleteFiles(vaultType, files) }

    /**
     * Lists every CustomOrderStatDocument, with no owner filter, mapped to order stats.
     */
    @VisibleForTesting
    override fun observeAlbumSummaries(): Observable<List<CustomOrderStat>> {
        return database
            .queryForTypes(CustomOrderStatDocument::class.java)
            .let { CouchbaseQueries.observeList(database, it, CustomOrderStatDocument::class.java) }
            .mapListObservable { it.toOrderStats() }
    }

    /** The number of the user's files in the trash of the given vault. */
    override fun observeFileCount(vaultType: DecoyMode): Observable<Int> {
        val where = database.countDocuments(MediaFileDocument::class.java) { trashedFilesCountExpression(vaultType) }
        return CouchbaseQueries.countObservable(where)
    }

    /**
     * Seven counts: the user's non-decoy files, non-decoy albums, photos, videos, PDFs,
     * favourites, and albums sorted by custom order. Files leave out decoy through vaultType,
     * albums through type. Singles.zip emits only after all seven succeed, and fails if any one
     * fails. Each read of this property builds new queries.
     */
    override val vaultSettings: Single<MediaTotals>
        get() {
            val files = database.countDocuments(MediaFileDocument::class.java) { ownerNonDecoyFilter(this) }
            val albums = database.countDocuments(AlbumDocument::class.java) { ownerNonDecoyFiles(this) }
            val photos = database.countDocuments(MediaFileDocument::class.java) { ownerPhotoMediaFilter(this) }
            val videos = database.countDocuments(MediaFileDocument::class.java) { ownerVideoFilter(this) }
            val pdfs = database.countDocuments(MediaFileDocument::class.java) { ownerPdfFilter(this) }
            val favorites = database.countDocuments(MediaFileDocument::class.java) { ownerFavoriteFilter(this) }
            val customOrder = database.countDocuments(AlbumDocument::class.java) { customOrderFilter(this) }
            return Singles.zip(
                CouchbaseQueries.countSingle(files),
                CouchbaseQueries.countSingle(albums),
                CouchbaseQueries.countSingle(photos),
                CouchbaseQueries.countSingle(videos),
                CouchbaseQueries.countSingle(pdfs),
                CouchbaseQueries.countSingle(favorites),
                CouchbaseQueries.countSingle(customOrder)
            ) { fileCount, albumCount, photoCount, videoCount, pdfCount, favoriteCount, customOrderCount ->
                MediaTotals(fileCount, albumCount, photoCount, videoCount, pdfCount, favoriteCount, customOrderCount)
            }
        }

    //region Progress observables

    @VisibleForTesting
    override fun observeProgress(): Flowable<Pair<Int, Int>> {
        // Neither count filters by owner: total is every legacy-migrated album document and
        // completed is every legacy-migrated file document.
        val total = database.countDocuments(AlbumDocument::class.java) { legacyMigratedFilter() }
        val completed = database.countDocuments(MediaFileDocument::class.java) { legacyMigratedCheck() }
        // LATEST keeps only the newest count when the consumer is slower than the changes, which
        // is enough because only current values are combined.
        val totalObs = CouchbaseQueries.countObservable(total).toFlowable(BackpressureStrategy.LATEST)
        val completedObs = CouchbaseQueries.countObservable(completed).toFlowable(BackpressureStrategy.LATEST)

        // The pair is (total, completed): the first argument is the album count and the second the
        // file count.
        return Flowables.combineLatest(totalObs, completedObs) { albumCount, fileCount -> albumCount to fileCount }
    }

    //endregion

    override fun reorderMediaFile(albumId: String, mediaFile: MediaFile, afterMediaFile: MediaFile): Completable =
        Completable.fromCallable { insertIntoFileOrder(albumId, afterMediaFile, mediaFile) }

    /**
     * Each given file owned by the current user is written back as a document in one batch; files
     * of other owners are skipped.
     */
    @WorkerThread
    @Synchronized
    override fun removeFiles(mediaFiles: Collection<MediaFile>) {
        inBatch {
            SaveOwnedFilesWork<Exception>(database, mediaFiles, this).run()
        }
    }

    /**
     * Runs on the calling thread with several blockingGet calls, so it must not run on the main
     * thread. The album is first removed from every cache; with its document gone from
     * albumDocumentCache, requeryAlbums will not rebuild it until observeAlbumDocuments refills
     * the cache.
     */
    @WorkerThread
    fun stopSharing(albumDocument: AlbumDocument) {
        AppLogger.info("Stopping sharing for album with ID: ${albumDocument.id}")

        synchronized(albumCache) { albumCache.remove(albumDocument.id) }
        synchronized(albumDocumentCache) { albumDocumentCache.remove(albumDocument.id) }
        synchronized(albumOverrides) { albumOverrides.remove(albumDocument.id) }
        synchronized(fileOrders) {
            // File orders are cached under their document id, which is fileOrderKey of album and
            // owner, so only the user's own order is dropped here.
            fileOrders.remove(AlbumRepository4.fileOrderKey(albumDocument.id, currentUserId))
        }

        AppLogger.info("Stopping album sharing with ID: ${albumDocument.id}")
        // All reads happen before the batch, so the batch below only writes. Files are the user's
        // non-trashed files of the album; overrides and chats are the user's documents tied to the
        // album.
        val filesWhere = database.queryTypedDocuments(MediaFileDocument::class.java) {
            ownedNonTrashedFilesOfAlbum(albumDocument)
        }
        val files = CouchbaseQueries.fetchListSingle(database, filesWhere, MediaFileDocument::class.java).blockingGet()
        val overridesWhere = database.queryTypedDocuments(MediaFileOverrideDocument::class.java) {
            ownedFilesOfAlbum(albumDocument)
        }
        val overrides = CouchbaseQueries.fetchListSingle(database, overridesWhere, MediaFileOverrideDocument::class.java)
            .blockingGet()
        // The user's membership and album override are read by their composed keys and may be
        // null; AlbumLeavingWork skips a null one.
        val memberDocument = database
            .getActiveDocument(
                AlbumRepository4.memberKey(albumDocument.id, currentUserId),
                AlbumMemberDocument::class.java
            )
        val albumOverride = database
            .getActiveDocument(
                AlbumRepository4.albumOwnerKey(albumDocument.id, currentUserId),
                AlbumOverrideDocument::class.java
            )
        val chatsWhere = database.queryTypedDocuments(ChatDocument::class.java) {
            ownedFilesOfAlbumDocument(albumDocument)
        }
        val chats = CouchbaseQueries.fetchListSingle(database, chatsWhere, ChatDocument::class.java).blockingGet()
        inBatch {
            AlbumLeavingWork<Exception>(
                database,
                albumDocument,
                this@AlbumRepository3,
                files,
                albumOverride,
                memberDocument,
                overrides,
                chats
            ).run()
        }
    }

    /**
     * A plain delete, so the removal replicates as a tombstone; an unknown id is passed straight
     * to the store.
     */
    override fun deleteChat(chatId: String): Completable = Completable.fromCallable { database.delete(chatId) }

    /** Clears the password of every album and album override, for the current user. */
    override fun deleteAllAlbums(): Completable = Completable.fromCallable { clearAllPasswords() }

    /**
     * Albums of the vault as they are cached, without the user's album order (see observeAlbums).
     */
    override fun observeVaultAlbums(vaultType: DecoyMode): Observable<List<Album2>> {
        // toVisibility turns the vault mode into the AlbumType that filterAlbumsByType compares
        // against each album's type.
        val visibility = vaultType.toVisibility()
        return albumsSubject.map { filterAlbumsByType(visibility, it) }
    }

    /**
     * Only the owner may delete; a member of a shared album gets false.
     */
    override fun isAlbumDeletable(album: Album2) = album.ownerId == currentUserId

    /**
     * Runs shareAlbum at subscription: the album is marked shared with the given collaboration
     * mode, and the user's member name is stored.
     */
    override fun renameAlbumWithMode(albumId: String, collaborationMode: CollaborationState?, name: String): Completable =
        Completable.fromAction { shareAlbum(albumId, name, collaborationMode) }

    /** The user's files in the trash of the given vault, the most recently trashed first. */
    override fun observeAllMediaFiles(vaultType: DecoyMode): Observable<List<MediaFile>> {
        return database.queryTypedDocuments(MediaFileDocument::class.java) {
            trashedFilesExpression(vaultType)
        }
            .orderBy(Ordering.expression(Expression.property("movedToTrashAt")).descending())
            .let { CouchbaseQueries.observeList(database, it, MediaFileDocument::class.java) }
            .mapListObservable { trashedDocumentToMediaFile(it) }
    }

    /**
     * Returns the user's MediaFileHeaderDocuments mapped with toMediaItem. The lock covers only
     * building the Single.
     */
    override val chatList: Single<List<MediaFileHeader>>
        @WorkerThread
        @Synchronized
        get() {
            return database.queryTypedDocuments(MediaFileHeaderDocument::class.java) {
                ownerMatches(this)
            }
                .let { CouchbaseQueries.fetchListSingle(database, it, MediaFileHeaderDocument::class.java) }
                .mapListSingle { s ->
                    s.toMediaItem()
                }
        }

    /**
     * isBlank also rejects an etag made only of whitespace. Files of other owners and missing
     * documents are skipped without a log.
     */
    @WorkerThread
    @Synchronized
    override fun markMediaVerified(
        mediaFileId: String,
        mediaType: MediaType2,
        mediaHash: String,
        mediaEtag: String
    ) {
        if (mediaEtag.isBlank()) {
            AppLogger.info("Cannot set blank etag for $mediaFileId")
            return
        }

        database
            .getActiveDocument(mediaFileId, MediaFileDocument::class.java)
            ?.let { MediaMappers.toMediaFile(it, currentUserId, null) }
            ?.takeIf { it.ownerId == currentUserId }
            ?.let { file ->
                inBatch {
                    // UpdateMediaPathWork changes only the first media entry whose type and local
                    // hash both match; with no match nothing is written.
                    UpdateMediaPathWork<Exception>(database, file, mediaType, mediaHash, mediaEtag).run()
                }
            }
    }

    /**
     * Only derived media types pass the first check, the reverse of updateMediaSize. Each rejected
     * input is logged and ignored without an error, so callers see no failure.
     */
    @WorkerThread
    @Synchronized
    override fun updateMediaMetadata(
        mediaFileId: String,
        mediaType: MediaType2,
        updatedMediaHash: String,
        updatedEtag: String,
        updatedSize: Long
    ) {
        if (mediaType.isOriginalType()) {
            AppLogger.info("Cannot update data for $mediaFileId, non-mipmap type: $mediaType")
            return
        }
        if (updatedMediaHash.isEmpty()) {
            AppLogger.info("Cannot update with an empty hash for $mediaFileId")
            return
        }
        if (updatedEtag.isEmpty()) {
            AppLogger.info("Cannot update with an empty etag for $mediaFileId")
            return
        }
        // Both zero and negative sizes stop here.
        if (updatedSize <= 0L) {
            AppLogger.info("Cannot set zero size for $mediaFileId")
            return
        }
        // Only legacy-migrated files owned by the user are changed. ReplaceMediaWork matches on
        // type alone, so the entry's old hash does not have to match.
        database
            .getActiveDocument(mediaFileId, MediaFileDocument::class.java)
            ?.let { MediaMappers.toMediaFile(it, currentUserId, null) }
            ?.takeIf { it.isLegacyMigrated && it.ownerId == currentUserId }
            ?.let { file ->
                inBatch {
                    ReplaceMediaWork<Exception>(
                        database,
                        file,
                        mediaType,
                        updatedMediaHash,
                        updatedEtag,
                        updatedSize
                    ).run()
                }
            }
    }

    @WorkerThread
    @Synchronized
    override fun updateStorageProvider(
        mediaFileId: String,
        storageProvider: BackupProvider
    ) {
        // The document is changed in place and written inside the batch, so a failed write is only
        // logged.
        database
            .getActiveDocument(mediaFileId, MediaFileDocument::class.java)
            ?.takeIf { it.ownerId == currentUserId }
            ?.let { document ->
                inBatch {
                    // The provider is stored by its name, as toMediaFile reads it back.
                    document.provider = storageProvider.providerName()
                    database.put(document)
                }
            }
    }

    /**
     * After a verification: the listed media types are missing on the server, every other one is
     * uploaded and verified; the provider, when given, is recorded.
     */
    @WorkerThread
    @Synchronized
    override fun updateUnverifiedMedia(
        mediaFileId: String,
        storageProvider: BackupProvider?,
        unverifiedMedia: List<MediaType2>
    ) {
        // No ownership check is made here; the lookups happen inside the batch.
        inBatch {
            // return@inBatch leaves the batch with nothing written when the document is missing.
            val document = database.getActiveDocument(mediaFileId, MediaFileDocument::class.java) ?: return@inBatch
            // Example: with unverifiedMedia holding one type whose name is T, an entry of type T
            // becomes unverified and not uploaded, and every other entry becomes verified and
            // uploaded.
            val mediaList = document.mediaList.map { media ->
                val verified = unverifiedMedia.none { it.toTypeName() == media.type }
                media.copy(isVerified = verified, isUploaded = verified)
            }
            // backupState becomes BACKED_UP only when nothing is unverified; otherwise the stored
            // state is kept.
            val backupState = if (unverifiedMedia.isEmpty()) BackupState.BACKED_UP.backupStateName() else document.backupState
            database.put(
                document.copy(
                    mediaList = mediaList,
                    backupState = backupState,
                    provider = storageProvider?.providerName() ?: document.provider
                )
            )
        }
    }

    /**
     * Used for members who are not the owner. A missing override is created with just its id,
     * owner and album, then block changes it and the result is always put. This method opens no
     * batch itself, but setFavorite calls it inside one.
     */
    fun updateAlbumOverride(albumId: String, block: AlbumOverrideDocument.() -> Unit) {
        val docId = AlbumRepository4.albumOwnerKey(albumId, currentUserId)
        var doc = database.getActiveDocument(docId, AlbumOverrideDocument::class.java)
        if (doc == null) {
            doc = AlbumOverrideDocument(
                id = docId,
                ownerId = currentUserId,
                albumId = albumId
            )
        }
        doc.block()
        database.put(doc)
    }

    /**
     * The per-file counterpart of updateAlbumOverride, keyed by album, file and user, so a
     * member's rotation or favourite never touches the owner's file document.
     */
    fun updateMediaFileOverride(mediaFileId: String, albumId: String, block: MediaFileOverrideDocument.() -> Unit) {
        val docId = AlbumRepository4.fileKey(albumId, mediaFileId, currentUserId)
        var doc = database.getActiveDocument(docId, MediaFileOverrideDocument::class.java)
        if (doc == null) {
            doc = MediaFileOverrideDocument(
                id = docId,
                ownerId = currentUserId,
                fileId = mediaFileId,
                albumId = albumId
            )
        }
        doc.block()
        database.put(doc)
    }

    /**
     * The fetch runs when subscribed and the matches are deleted in one batch. Errors are only
     * logged, and the subscription is not kept.
     */
    @SuppressLint("CheckResult")
    fun removeLocalOnlyFiles() {
        val where = database.queryAllWhere(MediaFileDocument::class.java) {
            localOnlyFiles()
        }
        CouchbaseQueries.fetchListSingle(database, where, MediaFileDocument::class.java)
            .subscribeBy(onSuccess = ::deleteLocalOnlyFiles, onError = { Logger.e(it) })
    }

    /**
     * Returns the first file of the album under its effective sort mode, or null if there is none
     * or the lookup fails.
     */
    fun findFirstAlbumFile(albumDocument: AlbumDocument, albumOverride: AlbumOverrideDocument?): MediaFile? {
        // A sort mode stored in the user's override wins over the album's own sort mode.
        val fileSortMode = albumOverride?.fileSortMode ?: albumDocument.fileSortMode
        if (fileSortMode == "byCustomFileOrder") {
            // The custom-order path reuses getAlbumFiles and takes the first emitted result.
            // onErrorReturn and runCatching both end in null, so a failed lookup looks the same as
            // an empty album.
            return runCatching {
                getAlbumFiles(albumDocument.id, ImportSortOrder.BY_CUSTOM_FILE_ORDER)
                    .completeBatchItems()
                    .firstOrError()
                    .map { firstItemOrEmpty(it) }
                    .onErrorReturn { emptyOnError(it) }
                    .blockingGet()
                    .value
            }.getOrNull()
        }
        // "byCreatedAt" sorts by createdAtOnDevice, and every other mode by importedAt, newest
        // first. The id ordering breaks ties, so of two files imported at the same moment, the one
        // with the smaller id is chosen.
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
        // visibleFilesOfAlbum keeps non-trashed files of the album that the user owns or that are
        // shared; limit 1 fetches only the winner.
        val limit = database.queryTypedDocuments(MediaFileDocument::class.java) {
            visibleFilesOfAlbum(albumDocument)
        }
            .orderBy(*orderings)
            .limit(Expression.intValue(1))
        return runCatching {
            val document = CouchbaseQueries.fetchListSingle(database, limit, MediaFileDocument::class.java)
                .blockingGet()
                .firstOrNull()
            if (document == null) {
                null
            } else {
                // Files owned by someone else may carry a per-user override
                val override = if (document.ownerId == currentUserId) {
                    null
                } else {
                    database.getActiveDocument(
                        AlbumRepository4.fileKey(document.albumId, document.id, currentUserId),
                        MediaFileOverrideDocument::class.java
                    )
                }
                MediaMappers.toMediaFile(document, currentUserId, override)
            }
        }.getOrNull()
    }

    /** Deletes the files for good; the Single gives how many were deleted. */
    override fun countFiles(files: Collection<MediaFile>): Single<Int> =
        Single.fromCallable { purgeFiles(files) }

    /**
     * Clears the album's password. The work runs at subscription time, not when this method is
     * called.
     */
    override fun leaveAlbum(albumId: String): Completable =
        Completable.fromCallable { writeAlbumPassword(albumId, null) }

    /**
     * map throws IllegalStateException when the album is absent from an emitted list, which ends
     * the Observable with that error.
     */
    override fun observeAlbum(albumId: String): Observable<Album2> =
        albumsSubject.map { requireAlbumWithId(albumId, it) }

    /**
     * Only MAIN uses the vault id; every other special album uses its key joined to the user id
     * with an underscore. The method returns whether the document exists afterwards, which is true
     * right after creating it.
     */
    @WorkerThread
    @Synchronized
    override fun hasSpecialAlbum(specialAlbum: SpecialAlbum, vaultType: DecoyMode): Boolean {
        val albumId = when (specialAlbum) {
            SpecialAlbum.MAIN -> getVaultId(vaultType)
            else -> specialAlbum.key + "_" + currentUserId
        }
        if (database.hasDocument(albumId)) {
            return true
        }
        val where = database.countDocuments(AlbumDocument::class.java) { idEquals(albumId) }
        // blockingGet waits for the count on the calling thread.
        val count: Int? = CouchbaseQueries.countSingle(where).blockingGet()
        // Only create the album when no document with this id exists yet
        if (count == 0) {
            // The new document's name is the enum constant's name, not a localized title. Its type
            // string follows the vault: decoy for DECOY and private for every other mode.
            val name = specialAlbum.name
            val ownerId = currentUserId
            val vaultId = when (vaultType) {
                DecoyMode.DECOY -> VaultKind.DECOY.albumTypeToString()
                else -> VaultKind.PRIVATE.albumTypeToString()
            }
            val key = specialAlbum.key
            val document = AlbumDocument(
                id = albumId, ownerId = ownerId, isLegacyMigrated = false, name = name, type = vaultId, specialType = key
            )
            AppLog.log("Main album created: $albumId")
            database.save(document)
        }
        return database.hasDocument(albumId)
    }

    /**
     * Grouping by vaultType yields one stat per vault that has such files. Files in the trash are
     * not counted.
     */
    fun queryOrphanedFileStats(existingAlbumIds: List<String>): Single<List<OrphanedFileStat>> {
        val expressions = existingAlbumIds.map { Expression.string(it) }.toTypedArray()
        val groupBy = database.queryTypedDocuments(OrphanedFileStatDocument::class.java) { notInAlbumsFilter(this, expressions) }
            .groupBy(Expression.property("vaultType"))
        return CouchbaseQueries.fetchListSingle(database, groupBy, OrphanedFileStatDocument::class.java)
            .mapListSingle { it.toOrphanedFileStat() }
    }

    /**
     * Holds the user's album order documents; start feeds them into albumOrders.
     */
    fun observeAlbumOrderDocuments(): Observable<List<AlbumOrderDocument>> {
        val where = database.queryTypedDocuments(AlbumOrderDocument::class.java) { ownerMatches(this) }
        return CouchbaseQueries.observeList(database, where, AlbumOrderDocument::class.java)
    }

    /**
     * Only members marked shared are listed, earliest joiner first.
     */
    override fun observeAlbumMembers(albumId: String): Observable<List<AlbumMember>> {
        val orderBy = database.queryTypedDocuments(AlbumMemberDocument::class.java) { albumSharedFilter(albumId) }
            .orderBy(Ordering.expression(Expression.property("joinedAt")).ascending())
        return CouchbaseQueries.observeList(database, orderBy, AlbumMemberDocument::class.java)
            .mapListObservable { toAlbumMember(it) }
    }

    /**
     * Reads every legacy-migrated album document of any owner and blocks until the query returns.
     */
    override val albumDocuments: List<AlbumDocument>
        @WorkerThread
        @Synchronized
        get() {
            val where = database.queryTypedDocuments(AlbumDocument::class.java) { isLegacyMigrated() }
            return CouchbaseQueries.fetchListSingle(database, where, AlbumDocument::class.java).blockingGet()
        }

    /** Sets the user's own member name in a shared album. */
    override fun renameAlbum(albumId: String, name: String): Completable =
        Completable.fromAction { addMembershipForAlbum(albumId, name) }

    /**
     * Emits true while at least one of the user's files is queued for backup, and false once none
     * is.
     */
    override fun observeSyncing(): Observable<Boolean> {
        val where = database.countDocuments(MediaFileHeaderDocument::class.java) { notBackedUpExpression() }
        return CouchbaseQueries.countObservable(where).map { it > 0 }
    }

    /**
     * Holds the user's album overrides; start passes each list to setAlbumOverrides.
     */
    fun observeAlbumOverrideDocuments(): Observable<List<AlbumOverrideDocument>> {
        val where = database.queryTypedDocuments(AlbumOverrideDocument::class.java) { ownerMatchesOnly(this) }
        return CouchbaseQueries.observeList(database, where, AlbumOverrideDocument::class.java)
    }

    /**
     * Every mode except DECOY resolves to the private vault's trash preferences.
     */
    override fun getAlbumStore(vaultType: DecoyMode): TrashPreferences = when (vaultType) {
        // Each call builds a new TrashPreferences object; deleteFiles writes its trash timestamps
        // through it.
        DecoyMode.DECOY -> TrashPreferences(true, context)
        else -> TrashPreferences(false, context)
    }

    /** Saves the user's order of the vault's albums. */
    override fun updateAlbumOrder(albums: List<Album2>, vaultType: DecoyMode): Completable =
        Completable.fromCallable { saveAlbumOrder(vaultType, albums) }

    /**
     * combineLatest emits once all four counts have arrived, then again whenever any of them
     * changes.
     */
    override fun observeSyncState(): Observable<MediaStats> {
        val ownedWhere = database.countDocuments(MediaFileDocument::class.java) { ownedByCurrentUser() }
        val backedUpWhere = database.countDocuments(MediaFileDocument::class.java) { ownedBackedUpFiles() }
        val localOnlyWhere = database.countDocuments(MediaFileDocument::class.java) { ownedLocalOnlyFiles() }
        val trashedWhere = database.countDocuments(MediaFileDocument::class.java) { ownedTrashedFiles() }
        return Observables.combineLatest(
            CouchbaseQueries.countObservable(ownedWhere),
            CouchbaseQueries.countObservable(backedUpWhere),
            CouchbaseQueries.countObservable(localOnlyWhere),
            CouchbaseQueries.countObservable(trashedWhere)
        ) { t1, t2, t3, t4 -> MediaStats(t1, t2, t3, t4) }
    }

    /**
     * BehaviorRelay replays its latest list, so this resolves at once after the first publish;
     * before start has published, it waits.
     */
    override val allAlbums: Single<List<Album2>> get() = albumsSubject.firstOrError()

    /**
     * Holds the user's own and shared album documents, oldest first; start uses them to refill
     * albumDocumentCache and rebuild albums.
     */
    fun observeAlbumDocuments(): Observable<List<AlbumDocument>> {
        val orderBy = database.queryTypedDocuments(AlbumDocument::class.java) { ownerOrSharedFilter(this) }
            .orderBy(Ordering.expression(Expression.property("createdAt")).ascending())
        return CouchbaseQueries.observeList(database, orderBy, AlbumDocument::class.java)
    }

    /**
     * Reads every legacy-migrated file document of any owner and blocks until the query returns.
     */
    override val mediaFileDocuments: List<MediaFileDocument>
        @WorkerThread
        @Synchronized
        get() {
            val where = database.queryTypedDocuments(MediaFileDocument::class.java) { legacyMigratedCondition() }
            return CouchbaseQueries.fetchListSingle(database, where, MediaFileDocument::class.java).blockingGet()
        }

    @VisibleForTesting
    override fun observeAlbumChanges(): Observable<VaultCommentStat> {
        // Pairs the count of all commented-file rows with the count of the user's own rows.
        val allWhere = database.countDocuments(CommentedFileIdDocument::class.java) { matchAllExpression() }
        val ownWhere = database.countDocuments(CommentedFileIdDocument::class.java) { ownerMatches(this) }
        return Observable.combineLatest(
            CouchbaseQueries.countObservable(allWhere),
            CouchbaseQueries.countObservable(ownWhere),
            BiFunction<Int, Int, VaultCommentStat> { total, own -> VaultCommentStat(total, own) }
        )
    }

    /**
     * BY_CUSTOM_FILE_ORDER still sorts the query by import time. The stored file order is applied
     * later by observeOrderedBatched, and only when one exists with entries.
     */
    override fun getAlbumFiles(albumId: String, sortOrder: ImportSortOrder): Observable<BatchedQueryResult<MediaFile>> {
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
        // A missing album document takes the unshared path: only the user's own non-trashed files,
        // the user's own order, and no overrides.
        val document = database.getActiveDocument(albumId, AlbumDocument::class.java)
        if (document == null || !document.isShared) {
            val orderBy = database.queryTypedDocuments(MediaFileDocument::class.java) { albumOwnedNotTrashed(albumId, this) }
                .orderBy(*orderings)
            val fileOrder = if (sortOrder == ImportSortOrder.BY_CUSTOM_FILE_ORDER) {
                val where = database.queryById(
                    AlbumRepository4.fileOrderKey(albumId, currentUserId),
                    FileOrderDocument::class.java
                )
                CouchbaseQueries.observeQueryItems(database, where, FileOrderDocument::class.java)
            } else {
                Observable.just(Optional.empty<FileOrderDocument>())
            }
            // A new query result follows every emission of the file order.
            return fileOrder.flatMap { observeSortedMediaFiles(sortOrder, this, orderBy, it) }
        }
        // Shared albums combine the current user's and the owner's file order and apply per-file overrides
        val orderBy = database.queryTypedDocuments(MediaFileDocument::class.java) { albumVisibleToOwnerOrShared(albumId, this) }
            .orderBy(*orderings)
        // In a shared album the user's own order wins and the owner's order is the fallback.
        // Example: no own order and an owner order of f2, f1 shows f2 before f1.
        val fileOrder = if (sortOrder == ImportSortOrder.BY_CUSTOM_FILE_ORDER) {
            val where = database.queryById(
                AlbumRepository4.fileOrderKey(albumId, currentUserId),
                FileOrderDocument::class.java
            )
            val ownerWhere = database.queryById(
                AlbumRepository4.fileOrderKey(albumId, document.ownerId),
                FileOrderDocument::class.java
            )
            Observable.combineLatest(
                CouchbaseQueries.observeQueryItems(database, where, FileOrderDocument::class.java),
                CouchbaseQueries.observeQueryItems(database, ownerWhere, FileOrderDocument::class.java),
                BiFunction<Optional<FileOrderDocument>, Optional<FileOrderDocument>, Optional<FileOrderDocument>> { mine, owner ->
                    preferCustomOrder(mine, owner)
                }
            )
        } else {
            Observable.just(Optional.empty<FileOrderDocument>())
        }
        val files = fileOrder.flatMap { observeSortedMediaFileDocuments(sortOrder, this, orderBy, it) }
        // Only the user's overrides for this album are read; combineLatest re-maps the page
        // whenever the files or the overrides change.
        val overridesWhere = database.queryTypedDocuments(MediaFileOverrideDocument::class.java) { albumOwnedFilter(albumId, this) }
        val overrides = CouchbaseQueries.observeList(database, overridesWhere, MediaFileOverrideDocument::class.java)
        return Observables.combineLatest(files, overrides) { result, overrideDocuments ->
            val mediaFiles = result.items.map { fileDocument ->
                val override = overrideDocuments.firstOrNull { it.fileId == fileDocument.id }
                MediaMappers.toMediaFile(fileDocument, currentUserId, override)
            }
            BatchedQueryResult(mediaFiles, result.type)
        }
    }

    /**
     * Covers owned and shared files in any album, trashed ones included, oldest import first, with
     * no overrides applied.
     */
    @WorkerThread
    @Synchronized
    override fun observeAllFiles(): Observable<List<MediaFile>> {
        val orderBy = database.queryAllWhere(MediaFileDocument::class.java) { ownerOrSharedAny(this) }
            .orderBy(Ordering.expression(Expression.property("importedAt")).ascending())
        return CouchbaseQueries.observeList(database, orderBy, MediaFileDocument::class.java)
            .mapListObservable { toMediaFileModel(it) }
    }

    /**
     * Includes shared orders of other owners. setFileOrders caches them by document id, which is
     * what hasAlbumAccess looks up.
     */
    fun observeFileOrderDocuments(): Observable<List<FileOrderDocument>> {
        val where = database.queryTypedDocuments(FileOrderDocument::class.java) { ownerOrSharedAll(this) }
        return CouchbaseQueries.observeList(database, where, FileOrderDocument::class.java)
    }

    /**
     * The model is built without any override, so a member's rotation or favourite of another
     * owner's file is not reflected.
     */
    @WorkerThread
    @Synchronized
    override fun findMediaFile(mediaFileId: String): MediaFile? {
        val document = database.getActiveDocument(mediaFileId, MediaFileDocument::class.java)
        return if (document != null) MediaMappers.toMediaFile(document, currentUserId, null) else null
    }

    /** Ids of the album's files that have comments. */
    override fun observeMemberIds(albumId: String): Observable<Set<String>> {
        // Grouping by targetId gives one row per commented file.
        val groupBy = database.queryTypedDocuments(CommentedFileIdDocument::class.java) { albumFilesExpression(albumId) }
            .groupBy(Expression.property("targetId"))
        return CouchbaseQueries.observeList(database, groupBy, CommentedFileIdDocument::class.java)
            .map { documents -> documents.map { it.fileId }.toSet() }
    }

    /**
     * The hash is written at subscription time through writeAlbumPassword, to the album or to the
     * member's override.
     */
    override fun setAlbumPassword(albumId: String, hashedPassword: String): Completable =
        Completable.fromCallable { writeAlbumPassword(albumId, hashedPassword) }

    /**
     * Runs addMembershipForSharedAlbum, which takes the album and owner ids from the join
     * response.
     */
    override fun joinAlbum(joinResponse: ErrorCodeSets.JoinResponse, name: String): Completable =
        Completable.fromCallable { addMembershipForSharedAlbum(joinResponse, name) }

    override fun setChatMode(albumId: String, chatMode: ChatMode?): Completable {
        // UNKNOWN is refused before anything is read, so the error comes without any database
        // work. A null mode clears the stored value.
        if (chatMode == ChatMode.UNKNOWN) {
            return Completable.error(UnknownAlbumChatModeException("Cannot set chat mode to UNKNOWN"))
        }
        return Completable.fromAction {
            // A missing album completes silently. No owner check is made here.
            database.getActiveDocument(albumId, AlbumDocument::class.java)?.let {
                it.chatMode = chatMode?.chatModeToString()
                database.put(it)
            }
        }
    }

    @VisibleForTesting
    override fun observeStorageProviders(): Observable<List<StorageProviderStat>> {
        // Per-provider statistics over the user's backed-up files.
        val where = database.queryTypedDocuments(StorageProviderStatDocument::class.java) { ownedBackedUpFiles() }
        return CouchbaseQueries.observeList(database, where, StorageProviderStatDocument::class.java)
            .mapListObservable { it.toStatsSummary() }
    }

    override fun setCollaborationMode(albumId: String, collaborationMode: CollaborationState?): Completable {
        // Same rules as setChatMode: UNKNOWN fails at once, null clears the value, and a missing
        // album completes without a write.
        if (collaborationMode == CollaborationState.UNKNOWN) {
            return Completable.error(
                UnknownAlbumCollaborationException("Cannot set collaboration mode to UNKNOWN")
            )
        }
        return Completable.fromAction {
            database.getActiveDocument(albumId, AlbumDocument::class.java)?.let {
                it.collaborationMode = collaborationMode?.collaborationModeToString()
                database.put(it)
            }
        }
    }

    /**
     * A live count of the album's members that are marked shared.
     */
    override fun observeMemberCount(albumId: String): Observable<Int> {
        val where = database.countDocuments(AlbumMemberDocument::class.java) { sharedAlbumFilter(albumId) }
        return CouchbaseQueries.countObservable(where)
    }

    /**
     * The one-shot form of observeMemberCount.
     */
    override fun getMemberCount(albumId: String): Single<Int> {
        val where = database.countDocuments(AlbumMemberDocument::class.java) { sharedAlbumFilter(albumId) }
        return CouchbaseQueries.countSingle(where)
    }

    /**
     * Album stats of owned or shared albums, one row per vault type.
     */
    @VisibleForTesting
    override fun observeVaultItems(): Observable<List<AlbumStats>> {
        val groupBy = database.queryTypedDocuments(VaultAlbumStatDocument::class.java) {
            ownerOrSharedFilter(this)
        }.groupBy(Expression.property("vaultType"))
        return CouchbaseQueries.observeList(database, groupBy, VaultAlbumStatDocument::class.java)
            .mapListObservable { it.toSummary() }
    }

    /**
     * The owner check uses the ownerId of the passed model, not the stored document.
     */
    override fun rotateMediaFile(mediaFile: MediaFile, rotation: Int): Completable {
        return Completable.fromCallable {
            if (mediaFile.ownerId == currentUserId) {
                database.getActiveDocument(mediaFile.id, MediaFileDocument::class.java)?.let {
                    it.rotation = rotation
                    database.put(it)
                }
            } else {
                updateMediaFileOverride(mediaFile.id, mediaFile.albumId) { this.rotation = rotation }
            }
        }
    }

    override fun setFavorite(mediaFiles: List<MediaFile>, isFavorite: Boolean): Completable {
        return Completable.fromCallable {
            // Owners flag the file itself, other members their own override of it.
            inBatch {
                // Every file is handled inside one batch. A missing owned document is skipped; a
                // missing override is created.
                mediaFiles.forEach { mediaFile ->
                    if (mediaFile.ownerId == currentUserId) {
                        database.getActiveDocument(mediaFile.id, MediaFileDocument::class.java)?.let {
                            it.isFavorite = isFavorite
                            database.put(it)
                        }
                    } else {
                        updateMediaFileOverride(mediaFile.id, mediaFile.albumId) { this.isFavorite = isFavorite }
                    }
                }
            }
        }
    }

    /**
     * applyChanges holds the instance lock and the database lock, and the repository calls made
     * inside take both again on the same thread. Added albums are put, updated albums go through
     * updateAlbum, and added files are written one by one through removeMediaFile. Updated files
     * owned by the user are put through removeFiles, removed files are deleted through countFiles,
     * and removed albums are purged and dropped from the caches.
     */
    @SuppressLint("CheckResult")
    @WorkerThread
    @Synchronized
    override fun applyChanges(
        addedAlbums: List<AlbumDocument>,
        updatedAlbums: List<AlbumDocument>,
        removedAlbums: List<AlbumDocument>,
        addedFiles: List<MediaFileDocument>,
        updatedFiles: List<MediaFileDocument>,
        removedFiles: List<MediaFileDocument>
    ) {
        inBatch {
            ApplyChangesWork<Exception>(
                database, addedAlbums, updatedAlbums, addedFiles, this, updatedFiles, removedFiles,
                removedAlbums
            ).run()
        }
    }

    /**
     * Runs setAlbumAvailableOffline at subscription; a missing album completes without a write.
     */
    override fun setAvailableOffline(albumId: String, isAvailableOffline: Boolean): Completable {
        return Completable.fromCallable { setAlbumAvailableOffline(albumId, isAvailableOffline) }
    }

    @VisibleForTesting
    override fun observeRecentActivity(): Observable<List<AuxiliarySharedStat>> {
        // Lists every AuxiliarySharedStatDocument without an owner filter.
        val where = database.queryForTypes(AuxiliarySharedStatDocument::class.java)
        return CouchbaseQueries.observeList(database, where, AuxiliarySharedStatDocument::class.java)
            .mapListObservable { it.toSharedStat() }
    }

    /**
     * One id per vault and user: a vault type named v and user u give .album_order_v_u.
     * saveAlbumOrder always writes to this id, so the user has a single order document per vault.
     */
    fun albumOrderId(vaultType: VaultType): String {
        return ".album_order_${vaultType.vaultTypeName()}_$currentUserId"
    }

    @WorkerThread
    @Synchronized
    override fun markMediaDeleted(mediaFileId: String) {
        // Files of other owners and missing documents are left alone.
        val document = database.getActiveDocument(mediaFileId, MediaFileDocument::class.java)
        if (document != null) {
            val ownedDocument = if (document.ownerId != currentUserId) null else document
            if (ownedDocument != null) {
                // Every media entry is marked neither uploaded nor verified before the state
                // becomes LOCAL_ONLY. The write does not go through inBatch.
                val mediaList = ownedDocument.mediaList.map { media ->
                    media.copy(isUploaded = false, isVerified = false)
                }
                val localDocument = ownedDocument.copy(mediaList = mediaList)
                UpdateFileStateWork<Exception>(database, localDocument, BackupState.LOCAL_ONLY).run()
                return
            }
        }
    }

    override fun observeFileVersions(albumId: String, fileId: String): Observable<List<Identifiable>> {
        val orderBy = database.queryTypedDocuments(ChatDocument::class.java) {
            sharedFileChatsExpression(fileId, albumId)
        }.orderBy(
            Ordering.expression(Expression.property("createdAt")).descending(),
            Ordering.expression(Expression.property("syncedAt")).descending(),
            Ordering.expression(Expression.property("id")).ascending()
        )
        // Member names are read once through firstOrError. A member who joins after subscription
        // shows the fallback name until the caller subscribes again.
        return observeAlbumMembers(albumId).firstOrError()
            .map { members -> membersToNames(members) }
            .flatMapObservable { members -> observeChats(orderBy, members) }
    }

    @WorkerThread
    @Synchronized
    override fun isAlbumLocked(albumId: String): Boolean? {
        // Returns the document's isAvailableOffline flag, or null when no active document exists;
        // overrides are not consulted.
        val document = database.getActiveDocument(albumId, AlbumDocument::class.java)
        return document?.isAvailableOffline
    }

    @WorkerThread
    @Synchronized
    override fun findAlbum(albumId: String): Album2? {
        // The model is built without the user's override.
        val document = database.getActiveDocument(albumId, AlbumDocument::class.java)
        return document?.toAlbumModel(currentUserId, null)
    }

    /**
     * The main album of each vault has an id derived from the user id, so each user gets one main
     * and one decoy main album.
     */
    override fun getVaultId(vaultType: VaultType): String {
        return when (vaultType) {
            VaultType.DECOY -> AlbumRepository4.decoyFolderName(currentUserId)
            else -> AlbumRepository4.mainFolderName(currentUserId)
        }
    }

    override fun getAlbum(albumId: String): Single<Album2> {
        // Only the first published list is used. If the album is not in it, the Single fails with
        // IllegalStateException instead of waiting for a later list.
        return albumsSubject.map { albums -> albumWithId(albumId, albums) }.firstOrError()
    }

    @WorkerThread
    @Synchronized
    override fun updateMediaSize(mediaFileId: String, mediaType: MediaType2, mediaHash: String, updatedSize: Long) {
        // Only original media types pass, the reverse of updateMediaMetadata. Zero and negative
        // sizes are refused, each with a warning and no error.
        if (!mediaType.isOriginalType()) {
            AppLog.warn("Cannot update data for $mediaFileId, non-original type: $mediaType")
            return
        }
        if (updatedSize <= 0L) {
            AppLog.warn("Cannot set zero size for $mediaFileId")
            return
        }
        val document = database.getActiveDocument(mediaFileId, MediaFileDocument::class.java) ?: return
        val file = document.toMediaFile(currentUserId, null)
        // Only legacy-migrated files owned by the current user are updated
        if (!file.isLegacyMigrated || file.ownerId != currentUserId) {
            return
        }
        inBatch {
            // UpdateMediaSizeWork changes only the entry whose type and local hash both match;
            // with no match nothing is written.
            UpdateMediaSizeWork<Exception>(database, file, mediaType, mediaHash, updatedSize).run()
        }
    }

    /**
     * Empty optionals, such as when the document is missing or gone, are dropped. Each remaining
     * document is mapped with the override cached in albumOverrides.
     */
    override fun observeAlbumUpdates(albumId: String): Observable<Album2> {
        return CouchbaseQueries.observeDocumentById(database, null, albumId, AlbumDocument::class.java)
            .filter { event -> hasValue(event) }
            .map { event -> albumFromOptional(event) }
    }

    /** The album's backed-up and local-only file counts. */
    override fun observeAlbumDetails(albumId: String): Observable<AlbumMediaStats> {
        // Both counts cover only the user's non-trashed files in the album.
        val backedUp = database.countDocuments(MediaFileDocument::class.java) { backedUpAlbumFilter(this, albumId) }
        val localOnly = database.countDocuments(MediaFileDocument::class.java) { localOnlyAlbumFilter(this, albumId) }
        return Observables.combineLatest(
            CouchbaseQueries.countObservable(backedUp),
            CouchbaseQueries.countObservable(localOnly)
        ) { backedUpCount, localCount ->
            AlbumMediaStats(backedUpCount, localCount)
        }
    }

    /**
     * Each subscription made here stays active for as long as its source emits; this class keeps
     * no handle to dispose of them.
     */
    @SuppressLint("CheckResult")
    override fun start() {
        // This blocks the calling thread until the account is available. The folder icon flag is
        // read once here and later changed only by feature list updates.
        val account = accountSingle.blockingGet()
        active = account.hasFeature(PremiumFeature2.FOLDER_ICON)
        account.observeRecordLists()
            .subscribeOn(Schedulers2.background())
            .subscribeBy(onNext = { features ->
                onFeatureFlagsChanged(features)
            })

        // albumOrders is fed only from here, so observeAlbums emits nothing until start has run.
        observeAlbumOrderDocuments()
            .subscribeOn(Schedulers2.background())
            .subscribe(albumOrders)

        // Albums built from their documents and overrides, cached by id
        val combinedAlbums = Observables.combineLatest(
            observeAlbumDocuments()
                .doOnNext { documents -> replaceAlbumDocuments(documents) },
            observeAlbumOverrideDocuments()
                .doOnNext { documents -> setAlbumOverrides(documents) },
            observeFileOrderDocuments()
                .doOnNext { documents -> setFileOrders(documents) }
        ) { albums, albumOverrides, _ ->
            albums.map { document ->
                val override = albumOverrides.firstOrNull {
                    it.albumId == document.id
                }
                // doOnNext refreshes the caches before combineLatest runs, so buildAlbum reads
                // current overrides. The file-order list is not used in the mapping, but each
                // emission rebuilds every album and may run findFirstAlbumFile queries per album.
                // Each built album is cached by id.
                buildAlbum(document, override).also { album ->
                    synchronized(albumCache) { albumCache[album.id] = album }
                }
            }
        }

        // Four sources feed albumsSubject: full rebuilds, requeries for changed ids, deleted-album
        // events and shared-album changes. For a change to file f1 in album a1, {a1} and {f1} are
        // merged into one set. That set, with ids from albumIdsRelay, is accumulated over 300 ms
        // on the background scheduler, so requeryAlbums rebuilds a1 and any album whose cover is
        // f1.
        Observable.merge(
            combinedAlbums,
            Observable.merge(
                database.observeFileChanges().toObservable()
                    .map { event -> albumIdsOf(event) },
                database.observeFileChanges().toObservable()
                    .map { event -> toEntryKeySet(event) },
                albumIdsRelay
            ).accumulateOverTime(300L, TimeUnit.MILLISECONDS, Schedulers2.background(), { createKeySet() }, { ids, newIds ->
                mergeKeySets(ids, newIds)
            }).map { ids -> requeryAlbums(ids) }
                .filter { albums -> hasAnyItem(albums) },
            database.observeAlbumChanges().toObservable()
                .filter { event -> isDeletedEvent(event) }
                .map { event -> deletedAlbumId(event) }
                .map { albumId -> removeDeletedAlbum(this, albumId) }
                .filter { albums -> hasAnyEntry(albums) },
            database.observeSharedAlbumChanges().toObservable()
                .map { event -> event.album.id }
                .map { albumId -> removeSharingAlbum(albumId) }
                .filter { albums -> isNotEmptyList(albums) }
        ).subscribeOn(Schedulers2.background())
            .subscribe(albumsSubject)

        // Runs once per start and deletes leftover local-only documents of other owners.
        removeLocalOnlyFiles()

        // The same change events also drive removeSharingAlbum above. Here each one runs
        // stopSharing, and an error ends this subscription after it is logged.
        database.observeSharedAlbumChanges()
            .map { it.album }
            .flatMapCompletable(::handleAlbumLeaving)
            .subscribeOn(Schedulers2.background())
            .subscribeBy(
                onError = { Logger.e(it) }
            )

        // Every id from foreignFileIds has its chats removed through cleanupComments on the
        // background scheduler.
        database.foreignFileIds()
            .subscribeOn(Schedulers2.background())
            .subscribeBy(onNext = ::cleanupComments)
    }

    /** Whether the album already has a custom file order: the user's own, or its owner's. */
    override fun hasAlbumAccess(albumId: String): Single<Boolean> {
        // The elvis operator picks the first non-null order, not the first non-empty one. Example:
        // an empty own order and a non-empty owner order give false, because the own order is
        // chosen.
        return getAlbum(albumId).map { album ->
            val ownOrder = fileOrders[AlbumRepository4.fileOrderKey(albumId, currentUserId)]
            val ownerOrder = if (album.isShared) fileOrders[AlbumRepository4.fileOrderKey(albumId, album.ownerId)] else null
            (ownOrder ?: ownerOrder)?.fileIndex?.isNotEmpty() == true
        }
    }

    /** Renames the album; the Single gives the renamed album. */
    override fun createNamedAlbum(albumId: String, name: String): Single<Album2> {
        // Both the missing-album NoSuchElementException and AlbumAlreadyExistsException reach the
        // subscriber as errors.
        return Single.fromCallable { renameAlbumDocument(name, albumId) ?: throw NoSuchElementException("No album with id $albumId") }
    }

    /** The vault's albums in the user's album order. */
    override fun observeAlbums(vaultType: VaultType): Observable<List<Album2>> {
        // When the vault has no order document, applyAlbumOrder gets an empty list and returns the
        // filtered albums unchanged.
        val filter = vaultType.toVisibility()
        return Observable.combineLatest(
            albumsSubject.map { albums -> filterAlbumListByType(filter, albums) },
            albumOrders.map { orders -> filterSortingByVaultType(vaultType, orders) },
            BiFunction { albums, orders -> applyAlbumOrder(albums, orders) }
        )
    }

    @VisibleForTesting
    override fun observeAlbumInvites(): Observable<List<VaultFileCounts>> {
        // Per-vault file stats of owned or shared files.
        val groupBy = database.queryTypedDocuments(VaultFileStatDocument::class.java) {
            ownerOrSharedFilter(this)
        }.groupBy(Expression.property("vaultType"))
        return CouchbaseQueries.observeList(database, groupBy, VaultFileStatDocument::class.java)
            .mapListObservable { it.toStats() }
    }

    /**
     * findMediaFile runs at subscription under the instance lock, and a missing file fails the
     * Single with NoSuchElementException.
     */
    override fun getMediaFile(mediaFileId: String): Single<MediaFile> {
        return Single.fromCallable { findMediaFile(mediaFileId) ?: throw NoSuchElementException("No media file with id $mediaFileId") }
    }

    /**
     * The user's tracking id, read once on first use; album memberships are stored under it.
     */
    val currentUserKey: String by lazy { accountSingle.blockingGet().profileRecord.trackingId2 }

    override fun postChatMessage(
        chatMessage: String,
        albumId: String,
        targetId: String?,
        targetType: ItemKind?,
        ownerId: String?
    ): Single<String> {
        // A target id needs a known target type. Example: target id present and type null gives an
        // error Single and nothing is saved. A null target id posts to the album itself.
        if (targetId != null && (targetType == null || targetType == ItemKind.UNKNOWN)) {
            return Single.error(IllegalStateException("Cannot post chat message to unknown target type"))
        }
        return Single.fromCallable {
            // The work runs at subscription; a null ownerId is stored as the current user.
            saveChatMessage(this, ownerId, chatMessage, albumId, targetId, targetType)
        }
    }

    override fun deleteAlbum(album: Album2): Completable {
        return Completable.fromAction {
            // Runs deleteAlbumAndFiles at subscription, which trashes the album's files before
            // deleting the album.
            deleteAlbumAndFiles(album)
        }
    }

    override fun getMediaFilesById(
        mediaFileIds: List<String>,
        sortOrder: ImportSortOrder
    ): Observable<List<MediaFile>> {
        // An empty id list is answered with one empty list and no query.
        if (mediaFileIds.isEmpty()) {
            return Observable.just(emptyList())
        }
        // Custom order has no file order to apply here, so it falls back to import time, newest
        // first.
        val sort = when (sortOrder) {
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
        val expressions = mediaFileIds.map { Expression.string(it) }.toTypedArray()
        // Deleted files are left out by the typed query itself.
        val query = database.queryTypedDocuments(MediaFileDocument::class.java) {
            Expression.property("id").`in`(*expressions)
        }.orderBy(*sort)
        return CouchbaseQueries.observeList(database, query, MediaFileDocument::class.java).mapListObservable {
            it.toMediaFile(currentUserId, null)
        }
    }

    /** Deletes the user's files of the album for good. */
    override fun clearAlbumFiles(albumId: String): Completable {
        // albumOwnedFilter has no trash condition, so files already in the trash are deleted too.
        // The blocking query runs at subscription.
        return Completable.fromCallable {
            val where = database.queryTypedDocuments(MediaFileDocument::class.java) { albumOwnedFilter(albumId, this) }
            val files = CouchbaseQueries.fetchListSingle(database, where, MediaFileDocument::class.java).blockingGet()
            purgeFiles(files.map { toMediaFileModel(it) })
        }
    }

    /**
     * No owner or trash filter applies, and files come oldest import first without overrides; the
     * lock covers only building the Single.
     */
    override val allMediaFiles: Single<List<MediaFile>>
        @WorkerThread
        @Synchronized
        get() {
            val query = database.queryWorkerDocuments(MediaFileDocument::class.java) {
                matchAllExpression()
            }.orderBy(
                Ordering.expression(Expression.property("importedAt")).ascending()
            )
            return CouchbaseQueries.fetchListSingle(database, query, MediaFileDocument::class.java).mapListSingle {
                it.toMediaFile(currentUserId, null)
            }
        }

    @WorkerThread
    @Synchronized
    override fun markUnverifiedMedia(
        mediaFileId: String,
        unverifiedMedia: List<MediaType2>
    ) {
        // Holding the database lock keeps this batch from interleaving with the other batches in
        // this class that lock the same handle. Batch failures are logged and not rethrown.
        inBatch {
            val item = database.getActiveDocument(mediaFileId, MediaFileDocument::class.java) ?: return@inBatch
            // The listed types lose their verified flag; every other media entry counts as
            // verified, so an empty list marks the whole file verified.
            val mediaList = item.mediaList.map { media ->
                media.copy(isVerified = unverifiedMedia.none { it.toTypeName() == media.type })
            }
            // Unlike updateUnverifiedMedia, isUploaded, backupState and the provider are left as
            // stored.
            database.put(item.copy(mediaList = mediaList))
        }
    }

    /**
     * Clears the password on every album and album override of the current user. blockingGet
     * blocks the calling thread. The two batches are independent, so a failure in the first still
     * lets the second run.
     */
    private fun clearAllPasswords(): Unit {
        val albumsWhere = database.queryTypedDocuments(AlbumDocument::class.java) {
            ownerMatches(this)
        }
        val albums = CouchbaseQueries.fetchListSingle(database, albumsWhere, AlbumDocument::class.java).blockingGet()
        inBatch {
            // Only documents that still carry a password are rewritten, so albums without one get
            // no new revision.
            ClearAlbumPasswordsWork<Exception>(database, albums.filter { it.password != null }, this).run()
        }
        val overridesWhere = database.queryTypedDocuments(AlbumOverrideDocument::class.java) {
            ownerMatchesOnly(this)
        }
        val albumOverrides = CouchbaseQueries.fetchListSingle(database, overridesWhere, AlbumOverrideDocument::class.java).blockingGet()
        inBatch {
            ClearAlbumOverridePasswordsWork<Exception>(database, albumOverrides.filter { it.password != null }, this).run()
        }
    }

    /** Reloads every known album. */
    override fun syncAlbums(): Completable =
        Completable.fromAction { albumIdsRelay.accept(albumDocumentCache.keys.toSet()) }

    /** Drops the cached albums, documents, overrides and file orders. */
    override fun resetCache() {
        // The caches refill only when the observers set up in start next emit.
        synchronized(albumCache) { albumCache.clear() }
        synchronized(albumDocumentCache) { albumDocumentCache.clear() }
        synchronized(albumOverrides) { albumOverrides.clear() }
        synchronized(fileOrders) { fileOrders.clear() }
    }

    /** Switches the repository to the given vault. */
    override fun clearVault(vaultType: DecoyMode) {
        this.vaultType = vaultType
    }

    override fun observeAlbumCount(vaultType: DecoyMode): Observable<Int> =
        observeVaultAlbums(vaultType).map { it.size }

    override fun observeEvents(): Flowable<MediaFileEvent> = database.observeFileChanges()

    /**
     * Moves the given files into album, out of the trash. Albums whose file cover is one of those
     * files lose their stored cover. Only albums present in albumDocumentCache are saved.
     */
    private fun refreshAlbumFiles(
        mediaFiles: Collection<MediaFile>,
        album: Album2
    ): Album2 {
        // Example: files f1 from album a1 and f2 from a2 move to album t while album c uses f1 as
        // its cover. c's document loses its cover, f1 and f2 get albumId t and leave the trash,
        // and {a1, a2, c, t} is relayed.
        val mediaIds = mediaFiles.map { it.id }.toSet()
        val coverAlbums: List<Album2> = synchronized(albumCache) {
            albumCache.values.filter {
                val cover = it.cover
                // Only file covers are checked; an icon cover can never point at a moved file.
                cover != null && cover.type == ImageDisplayMode.FILE && cover.mediaFile?.id?.let { id -> mediaIds.contains(id) } == true
            }
        }
        inBatch {
            coverAlbums.forEach { coverAlbum ->
                albumDocumentCache[coverAlbum.id]?.let { database.put(it.copy(cover = null)) }
            }
            mediaFiles.forEach { mediaFile ->
                database.getActiveDocument(mediaFile.id, MediaFileDocument::class.java)?.let {
                    database.put(it.copy(albumId = album.id, isInTrash = false, movedToTrashAt = null))
                }
            }
        }
        // The old album ids come from the passed models, so they name the albums the files were in
        // before the move.
        val changedAlbumIds = mediaFiles.map { it.albumId }.toMutableSet().apply {
            addAll(coverAlbums.map { it.id })
            add(album.id)
        }
        albumIdsRelay.accept(changedAlbumIds)
        return album
    }

    /**
     * Cached albums outside idsToRequery are kept as they are. An album is rebuilt when its id, or
     * the id of its cover file, is in the set. The result is sorted by album index.
     */
    private fun requeryAlbums(idsToRequery: Set<String>): List<Album2> {
        // Example with {a1, f9}: every cached album except a1 is kept, and a1 is rebuilt along
        // with any album whose cover file is f9. Rebuilt entries replace kept ones of the same id.
        // An id with no document in albumDocumentCache disappears from the result.
        val result = LinkedHashMap<String, Album2>()
        // The ConcurrentHashMap is read here without its lock, which gives a weakly consistent
        // view that may miss changes made at the same moment.
        albumCache.values.filterNot {
            it.id in idsToRequery
        }.associateBy { it.id }.let { result += it }
        val fileAlbums = albumCache.values.filter {
            (it.cover?.mediaFile?.id ?: "") in idsToRequery
        }.map { it.id }
        val missingAlbumIds =
            albumDocumentCache.filterKeys {
                it in idsToRequery || it in fileAlbums
            }
        val mergedAlbums = synchronized(albumCache) {
            missingAlbumIds.map { (id, album) ->
                val overrides = albumOverrides[id]
                val newAlbums = buildAlbum(album, overrides)
                synchronized(albumDocumentCache) {
                    // An album is re-cached only if its document is still present.
                    if (albumDocumentCache.containsKey(newAlbums.id)) {
                        albumCache[newAlbums.id] = newAlbums
                    }
                }
                newAlbums
            }.associateBy {
                it.id
            }
        }
        result += mergedAlbums
        return result.values.sortedBy { it.index }
    }

    /**
     * Example: the cache holds albums a1 and a2 and the new list has only a2, so a1 is dropped
     * from albumDocumentCache and from albumCache.
     */
    private fun replaceAlbumDocuments(list: List<AlbumDocument>) {
        synchronized(albumDocumentCache) {
            albumDocumentCache.clear()
            albumDocumentCache.putAll(list.associateBy { it.id })
        }
        val albumIdsToRemove = mutableSetOf<String>()
        albumIdsToRemove.addAll(albumCache.map { it.key })
        albumIdsToRemove.removeAll(list.map { it.id }.toSet())
        synchronized(albumCache) {
            albumIdsToRemove.forEach { albumId ->
                albumCache.remove(albumId)
            }
        }
    }

    /**
     * Cover precedence: a "none" override, then the override's cover, then the document's cover.
     * If no pair remains, the cover is taken from the album's first file.
     */
    @WorkerThread
    fun buildAlbum(albumDocument: AlbumDocument, albumOverride: AlbumOverrideDocument?): Album2 {
        // When neither the override nor the document gives a cover pair, the run block sets the
        // first file as cover and returns from buildAlbum at once.
        val album = albumDocument.toAlbumModel(
            currentUserId,
            albumOverride
        )
        // A "none" override cover clears the album cover.
        val (type, id) = (if (albumOverride?.cover?.first == "none") {
            null
        } else if (albumOverride != null) {
            albumOverride.cover ?: albumDocument.cover
        } else {
            albumDocument.cover
        }) ?: run {
            val mediaFile = findFirstAlbumFile(albumDocument, albumOverride)
            album.cover = AlbumCover(ImageDisplayMode.FILE, null, mediaFile)
            return album
        }
        // While inactive, stored covers are ignored and the first file is always shown.
        if (active) {
            when (type) {
                "file" -> {
                    // runCatching turns a failed lookup into the first-file fallback. The
                    // AlbumCover still keeps the stored id even when the fallback file is used.
                    val mediaFile = runCatching {
                        database.getActiveDocument(id, MediaFileDocument::class.java)?.let {
                            // A cover file that now belongs to another album is not used. The
                            // cover falls back to the album's first file.
                            if (it.albumId != albumDocument.id) {
                                return@let null
                            }
                            val userOverride = if (it.ownerId != currentUserId) {
                                database.getActiveDocument(
                                    AlbumRepository4.fileKey(it.albumId, it.id, currentUserId),
                                    MediaFileOverrideDocument::class.java
                                )
                            } else {
                                null
                            }
                            it.toMediaFile(currentUserId, userOverride)
                        }
                    }.getOrNull() ?: findFirstAlbumFile(albumDocument, albumOverride)
                    album.cover = AlbumCover(ImageDisplayMode.FILE, id, mediaFile)
                }

                "icon" -> {
                    val icon = AlbumCover(ImageDisplayMode.ICON, id, null)
                    album.cover = icon
                }
            }
        } else {
            val mediaFile = findFirstAlbumFile(albumDocument, albumOverride)
            album.cover = AlbumCover(ImageDisplayMode.FILE, null, mediaFile)
        }
        return album
    }

    /**
     * The name and shared flag are set on an existing member document too, so calling this again
     * renames the user in the album. The write is not batched.
     */
    private fun addMembershipForAlbum(albumId: String, name: String) {
        val album = database.getActiveDocument(albumId, AlbumDocument::class.java) ?: return
        val memberId = AlbumRepository4.memberKey(albumId, currentUserId)
        val member = database.getActiveDocument(memberId, AlbumMemberDocument::class.java) ?: AlbumMemberDocument(
            id = memberId,
            ownerId = currentUserId,
            isLegacyMigrated = false,
            albumOwnerId = album.ownerId,
            trackingId = currentUserKey,
            albumId = albumId,
            name = name,
            isShared = true
        )
        member.name = name
        member.isShared = true
        database.put(member)
    }

    /**
     * blockingGet reads all of the user's albums on the calling thread. Example: an existing decoy
     * album named Trips does not block creating Trips in the private vault, because the types
     * differ.
     */
    private fun createAlbumDocument(name: String, vaultType: DecoyMode): Album2 {
        val ownerId = currentUserId
        val albumType = when (vaultType) {
            DecoyMode.DECOY -> VaultKind.DECOY.albumTypeToString()
            else -> VaultKind.PRIVATE.albumTypeToString()
        }
        // A name equal to the localized main folder title, or to another of the user's albums of this vault, is rejected as
        // already existing.
        val owned = database.queryTypedDocuments(AlbumDocument::class.java) { ownerMatches(this) }
        if (context.getString(FolderType.MAIN.title) == name ||
            CouchbaseQueries.fetchListSingle(database, owned, AlbumDocument::class.java).blockingGet().any { it.name == name && it.type == albumType }) {
            throw AlbumAlreadyExistsException()
        }
        val document = AlbumDocument(
            ownerId = ownerId,
            isLegacyMigrated = false,
            name = name,
            type = albumType,
            isShared = false
        )
        database.save(document)
        return document.toAlbumModel(currentUserId, null)
    }

    // Places the inserted file directly before the anchor file in the album's file order
    private fun insertIntoFileOrder(albumId: String, anchor: MediaFile, inserted: MediaFile) {
        // Example: order a, b, c, d with d inserted at anchor b gives a, d, b, c. If the anchor is
        // not in the order, nothing moves. If there is no order document, nothing is written.
        val album = database.getActiveDocument(albumId, AlbumDocument::class.java)
        val fileOrderId = AlbumRepository4.fileOrderKey(albumId, currentUserId)
        val isShared = album != null && album.isShared && album.ownerId == currentUserId
        val fileOrder = database.getActiveDocument(fileOrderId, FileOrderDocument::class.java)
        if (fileOrder != null) {
            val fileIndex = ArrayList<String>()
            for (fileId in fileOrder.fileIndex) {
                // The inserted file's old entry is dropped when it is placed at the anchor.
                if (fileId == inserted.id && anchor.id != inserted.id && anchor.id in fileOrder.fileIndex) {
                    continue
                }
                if (fileId == anchor.id) {
                    fileIndex.add(inserted.id)
                }
                fileIndex.add(fileId)
            }
            // isShared is recomputed on every write, so it follows the album's current sharing and
            // ownership.
            database.put(fileOrder.copy(fileIndex = fileIndex, isShared = isShared))
        }
    }

    /** Saves the files' order as the user's custom file order of the album. */
    private fun saveFileOrder(albumId: String, mediaFiles: List<MediaFile>) {
        val album = database.getActiveDocument(albumId, AlbumDocument::class.java)
        // Shared with the members only when the user owns the shared album, as in
        // insertIntoFileOrder.
        val isShared = album != null && album.isShared && album.ownerId == currentUserId
        // The whole order is replaced. Example: files f3, f1 give fileIndex f3, f1, dropping any
        // ids the old order held.
        database.save(
            FileOrderDocument(
                id = AlbumRepository4.fileOrderKey(albumId, currentUserId),
                ownerId = currentUserId,
                albumId = albumId,
                fileIndex = mediaFiles.map { it.id },
                isShared = isShared
            )
        )
    }

    /** Saves the user's order of the vault's albums, one position per album. */
    private fun saveAlbumOrder(vaultType: DecoyMode, albums: List<Album2>) {
        // Example: albums X, Y, Z are stored at positions 0, 1 and 2 under albumOrderId.
        database.save(
            AlbumOrderDocument(
                id = albumOrderId(vaultType),
                ownerId = currentUserId,
                vaultType = vaultType.vaultTypeName(),
                albumOrder = albums.mapIndexed { index, album -> AlbumPositionDocument(albumId = album.id, index = index) }
            )
        )
    }

    /**
     * Owners change the album's own sort mode, other members their override, as for the offline
     * flag.
     */
    private fun applyAlbumSortOrder(albumId: String, sortOrder: ImportSortOrder) {
        val document = database.getActiveDocument(albumId, AlbumDocument::class.java) ?: return
        if (document.ownerId == currentUserId) {
            document.fileSortMode = sortOrder.sortModeToString()
            database.put(document)
        } else {
            updateAlbumOverride(albumId) { fileSortMode = sortOrder.sortModeToString() }
        }
        // The rebuild lets the first-file cover follow the new sort mode.
        albumIdsRelay.accept(setOf(albumId))
    }

    /**
     * A null cover id clears the cover; a member who is not the owner stores "none" in their
     * override, so the owner's cover is hidden for them too.
     */
    private fun applyAlbumCover(albumId: String, coverType: ImageDisplayMode, coverId: String?) {
        val document = database.getActiveDocument(albumId, AlbumDocument::class.java) ?: return
        // Example: an owner passing a null id clears the document cover, and buildAlbum then uses
        // the first file. A member passing null gets a "none" override, which hides the owner's
        // cover too.
        val cover = coverId?.let { coverType.coverTypeToString() to it }
        if (document.ownerId == currentUserId) {
            document.cover = cover
            database.put(document)
        } else {
            updateAlbumOverride(albumId) { this.cover = cover ?: ("none" to "") }
        }
        albumIdsRelay.accept(setOf(albumId))
    }

    /**
     * Unlike addMembershipForAlbum, no album document is read; the owner and album ids come from
     * the join response.
     */
    private fun addMembershipForSharedAlbum(event: ErrorCodeSets.JoinResponse, name: String) {
        val memberId = AlbumRepository4.memberKey(event.getAlbumId(), currentUserId)
        val member = database.getActiveDocument(memberId, AlbumMemberDocument::class.java) ?: AlbumMemberDocument(
            id = memberId,
            ownerId = currentUserId,
            isLegacyMigrated = false,
            albumOwnerId = event.getOwnerId(),
            trackingId = currentUserKey,
            albumId = event.getAlbumId(),
            name = name,
            isShared = true
        )
        member.name = name
        member.isShared = true
        database.put(member)
    }

    private fun idEquals(id: String): Expression =
        Expression.property("id").equalTo(Expression.string(id))

    private fun toMediaFileModel(document: MediaFileDocument): MediaFile =
        document.toMediaFile(currentUserId, null)

    private fun handleSharedAlbumLeaving(albumId: String) {
        AppLogger.debug("Handling shared album leaving from local with ID: $albumId")
        // An id with no active album document returns without any work.
        val album = database.getActiveDocument(albumId, AlbumDocument::class.java) ?: return
        stopSharing(album)
    }

    /**
     * A shared album that went away: the user's files in it are kept in a private copy (see
     * stopSharing).
     */
    fun handleAlbumLeaving(album: Album2): Completable =
        Completable.fromAction { stopSharing(album.toAlbumDocument()) }

    private fun ownedByCurrentUser(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))

    /**
     * The album, the member document, the user's file order and the user's non-trashed files are
     * all written in one batch. Trashed files stay unshared, and a null collaboration mode clears
     * the stored mode.
     */
    private fun shareAlbum(albumId: String, name: String, collaborationMode: CollaborationState?) {
        val album = database.getActiveDocument(albumId, AlbumDocument::class.java) ?: return
        album.isShared = true
        album.collaborationMode = if (collaborationMode != null) collaborationMode.collaborationModeToString() else null
        val where: Where = database.queryTypedDocuments(MediaFileDocument::class.java) { ownedNonTrashedFilesInAlbum(albumId) }
        // blockingGet runs before the batch, on the calling thread.
        val files = CouchbaseQueries.fetchListSingle(database, where, MediaFileDocument::class.java).blockingGet()
        val memberId = AlbumRepository4.memberKey(albumId, currentUserId)
        val member = database.getActiveDocument(memberId, AlbumMemberDocument::class.java) ?: AlbumMemberDocument(
            id = memberId,
            ownerId = currentUserId,
            isLegacyMigrated = false,
            albumOwnerId = album.ownerId,
            trackingId = currentUserKey,
            albumId = albumId,
            name = name,
            isShared = true
        )
        member.name = name
        member.isShared = true
        val fileOrderId = AlbumRepository4.fileOrderKey(albumId, currentUserId)
        val fileOrder = database.getActiveDocument(fileOrderId, FileOrderDocument::class.java)?.copy(isShared = true)
        inBatch {
            database.put(album)
            database.put(member)
            if (fileOrder != null) {
                database.put(fileOrder)
            }
            files.forEach { file ->
                file.isShared = true
                database.put(file)
            }
        }
    }

    /**
     * Used by stopSharing: the user's files of that album that are not in the trash.
     */
    private fun ownedNonTrashedFilesOfAlbum(document: AlbumDocument): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))
            .and(Expression.property("albumId").equalTo(Expression.string(document.id)))

    private fun ownedBackedUpFiles(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("backupState").equalTo(Expression.string(BackupState.BACKED_UP.backupStateName())))

    private fun ownedNonTrashedFilesInAlbum(albumId: String): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))
            .and(Expression.property("albumId").equalTo(Expression.string(albumId)))

    /**
     * Used for file overrides in stopSharing; the trash state is not checked.
     */
    private fun ownedFilesOfAlbum(document: AlbumDocument): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("albumId").equalTo(Expression.string(document.id)))

    /** The album goes, and its files go to the trash of its vault. */
    private fun deleteAlbumAndFiles(album: Album2) {
        // Only decoy albums send their files to the decoy trash; any other album type uses the
        // real vault's trash.
        val vaultType = when (album.type) {
            VaultKind.DECOY -> DecoyMode.DECOY
            else -> DecoyMode.REAL
        }
        // This filter has no trash condition, so files already trashed are trashed again with a
        // new time.
        val where: Where = database.queryTypedDocuments(MediaFileDocument::class.java) { ownedFilesOfAlbumModel(album) }
        val files = CouchbaseQueries.fetchListSingle(database, where, MediaFileDocument::class.java).blockingGet()
        // Files are moved before their album is deleted.
        deleteFiles(vaultType, files.map { toMediaFileModel(it) })
        // The album is deleted with a tombstone after its files are in the trash.
        deleteDocument(album.id)
    }

    private fun ownedLocalOnlyFiles(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("backupState").equalTo(Expression.string(BackupState.LOCAL_ONLY.backupStateName())))

    private fun ownedFilesOfAlbumDocument(document: AlbumDocument): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("albumId").equalTo(Expression.string(document.id)))

    private fun ownedFilesOfAlbumModel(album: Album2): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("albumId").equalTo(Expression.string(album.id)))

    private fun ownedTrashedFiles(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(true)))

    private fun deleteDocument(id: String) {
        database.delete(id)
    }

    private fun isLegacyMigrated(): Expression =
        Expression.property("isLegacyMigrated").equalTo(Expression.booleanValue(true))

    /** Moves the files to the trash; the result is how many were given. */
    private fun deleteFiles(vaultType: DecoyMode, files: Collection<MediaFile>): Int {
        // Example: f1 and f2 of album a1 get the same trash time, and a1's order f1, f3, f2
        // becomes f3. lastItemAddedTime is always set to now. firstMoveToTrashTime is set only
        // while it still holds -1. The returned count includes ids whose document was missing.
        val timestamps = getAlbumStore(vaultType)
        val fileIds = files.map { it.id }
        val albumIds = files.map { it.albumId }.distinct()
        val now = System.currentTimeMillis()
        inBatch {
            fileIds.forEach { fileId ->
                database.getActiveDocument(fileId, MediaFileDocument::class.java)?.let {
                    it.isInTrash = true
                    it.movedToTrashAt = now
                    database.put(it)
                }
            }
            albumIds.forEach { albumId ->
                val fileOrderId = AlbumRepository4.fileOrderKey(albumId, currentUserId)
                val fileOrder = database.getActiveDocument(fileOrderId, FileOrderDocument::class.java)
                if (fileOrder != null) {
                    // Subtracting the set removes every occurrence of each trashed id from the
                    // order.
                    database.put(fileOrder.copy(fileIndex = fileOrder.fileIndex - fileIds.toSet()))
                }
            }
        }
        timestamps.lastItemAddedTime = now
        if (timestamps.firstMoveToTrashTime == -1L) {
            timestamps.firstMoveToTrashTime = now
        }
        albumIdsRelay.accept(files.map { it.albumId }.toSet())
        return files.size
    }

    /**
     * Keyed by albumId, not by document id. The query returns only the user's overrides, so there
     * is at most one per album.
     */
    private fun setAlbumOverrides(list: List<AlbumOverrideDocument>) {
        synchronized(albumOverrides) {
            albumOverrides.clear()
            albumOverrides.putAll(list.associateBy { it.albumId })
        }
    }

    /**
     * Each id is deleted with a tombstone in one batch, then the albums of the files are queued
     * for a rebuild.
     */
    private fun purgeFiles(files: Collection<MediaFile>): Int {
        inBatch {
            files.forEach { database.delete(it.id) }
        }
        albumIdsRelay.accept(files.map { it.albumId }.toSet())
        return files.size
    }

    private fun legacyMigratedCondition(): Expression =
        Expression.property("isLegacyMigrated").equalTo(Expression.booleanValue(true))

    /**
     * getAlbum turns this exception into the Single's error.
     */
    private fun albumWithId(albumId: String, albums: List<Album2>): Album2 =
        albums.firstOrNull { it.id == albumId } ?: throw IllegalStateException("No album with id $albumId")

    /**
     * Keyed by document id, which is fileOrderKey of album and order owner, so one album can hold
     * both the user's order and the owner's.
     */
    private fun setFileOrders(list: List<FileOrderDocument>) {
        synchronized(fileOrders) {
            fileOrders.clear()
            fileOrders.putAll(list.associateBy { it.id })
        }
    }

    /**
     * Local-only copies of other users' files: a file of a shared album is never local only on a
     * member's device, so such a document is a leftover.
     */
    private fun localOnlyFiles(): Expression =
        Expression.property("backupState").equalTo(Expression.string(BackupState.LOCAL_ONLY.backupStateName()))
            .and(Expression.property("ownerId").notEqualTo(Expression.string(currentUserId)))

    private fun firstItemOrEmpty(result: List<MediaFile>): Optional<MediaFile> =
        Optional.ofNullable(result.firstOrNull())

    /**
     * Expects the optional to hold an AlbumDocument; the cast fails for an empty optional.
     */
    private fun albumFromOptional(optional: Optional<AlbumDocument>): Album2 =
        optional.getOrThrow().toAlbumModel(currentUserId, albumOverrides[optional.getOrThrow().id])

    /**
     * All leftover documents are deleted in one batch; a failure is only logged.
     */
    private fun deleteLocalOnlyFiles(localOnlyFiles: List<MediaFileDocument>) {
        inBatch {
            localOnlyFiles.forEach { database.delete(it.id) }
        }
    }

    // Republishes all album ids when the folder icon flag is toggled
    private fun onFeatureFlagsChanged(flags: List<Int>) {
        // Example: active is false and the flags now contain the FOLDER_ICON value, so active
        // turns true and every cached album id is relayed for a rebuild with stored covers.
        val enabled = flags.contains(PremiumFeature2.FOLDER_ICON.value)
        if (enabled != active) {
            active = enabled
            albumIdsRelay.accept(albumDocumentCache.keys.toSet())
        }
    }

    /**
     * observeAlbum throws this inside map, which ends that stream.
     */
    private fun requireAlbumWithId(albumId: String, albums: List<Album2>): Album2 =
        albums.firstOrNull { it.id == albumId } ?: throw IllegalStateException("No album with id $albumId")

    /**
     * The error is dropped, so findFirstAlbumFile treats a failed custom-order query as an album
     * with no files.
     */
    private fun emptyOnError(error: Throwable): Optional<MediaFile> = Optional.empty()

    private fun hasValue(optional: Optional<*>): Boolean = optional.isPresent()

    /**
     * Feeds the album id of a changed file into the requery set in start.
     */
    private fun albumIdsOf(event: MediaFileEvent): Set<String> = setOf(event.mediaFile.albumId)

    /**
     * Used by findFirstAlbumFile: non-trashed files of the album that the user owns or that are
     * shared.
     */
    private fun visibleFilesOfAlbum(document: AlbumDocument): Expression =
        Expression.property("albumId").equalTo(Expression.string(document.id))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))
            .and(
                Expression.property("ownerId").equalTo(Expression.string(currentUserId))
                    .or(Expression.property("isShared").equalTo(Expression.booleanValue(true)))
            )

    /** The user's files queued for backup. */
    private fun notBackedUpExpression(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId))
            .and(Expression.property("backupState").equalTo(Expression.string(BackupState.CAN_BE_BACKED_UP.backupStateName())))

    /** Chats about files of the album, as the commented-file query groups them. */
    private fun albumFilesExpression(albumId: String): Expression =
        Expression.property("albumId").equalTo(Expression.string(albumId))
            .and(Expression.property("targetType").equalTo(Expression.string("file")))

    companion object {
        // Page size handed to both batched queries, so album files arrive in batches of up to 80.
        private const val PAGE_SIZE = 80

        // The unshared-album filter of getAlbumFiles: the user's own non-trashed files of the
        // album.
        @JvmStatic
        fun albumOwnedNotTrashed(
            albumId: String,
            repository: AlbumRepository3,
        ): Expression =
            Expression.property("albumId").equalTo(Expression.string(albumId))
                .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))
                .and(Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId)))

        // Feeds the changed file's own id into the requery set, so albums using it as cover are
        // rebuilt.
        @JvmStatic
        fun toEntryKeySet(event: MediaFileEvent) = setOf(event.mediaFile.id)

        // A custom order is used only when the order document exists and has entries. Example: an
        // order document with an empty fileIndex falls back to the plain batched query in the
        // query's own ordering.
        @JvmStatic
        fun observeSortedMediaFiles(
            sortOrder: ImportSortOrder,
            repository: AlbumRepository3,
            orderBy: OrderBy,
            fileOrderDocumentOptional: OptionalValue<FileOrderDocument>,
        ): Observable<BatchedQueryResult<MediaFile>> =
            (
                if (sortOrder == ImportSortOrder.BY_CUSTOM_FILE_ORDER && fileOrderDocumentOptional.isPresent() &&
                    !fileOrderDocumentOptional.getOrThrow().fileIndex.isEmpty()
                ) {
                    CouchbaseQueries.observeOrderedBatched(
                        repository.database,
                        orderBy,
                        MediaFileDocument::class.java,
                        fileOrderDocumentOptional.getOrThrow().fileIndex,
                        PAGE_SIZE,
                    )
                } else {
                    CouchbaseQueries.observeBatched(repository.database, orderBy, MediaFileDocument::class.java, PAGE_SIZE)
                }
            ).mapBatchedResults { document: MediaFileDocument -> toMediaFileForOwner(repository, document) }

        // Matches the user's non-trashed files whose albumId is not among the given ids.
        @JvmStatic
        fun notInAlbumsFilter(
            repository: AlbumRepository3,
            albumIds: Array<Expression>,
        ): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))
                .and(
                    Expression.not(
                        Expression.property("albumId").`in`(*albumIds),
                    ),
                )

        // Matches documents whose ownerId is the current user.
        @JvmStatic
        fun ownerMatches(repository: AlbumRepository3): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))

        @JvmStatic
        fun toMediaFileForOwner(
            repository: AlbumRepository3,
            mediaFileDocument: MediaFileDocument,
        ): MediaFile = MediaMappers.toMediaFile(mediaFileDocument, repository.currentUserId, null)

        @JvmStatic
        fun ownerMatchesOnly(repository: AlbumRepository3): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))

        // A LinkedHashSet keeps ids in the order they first arrived.
        @JvmStatic
        fun createKeySet(): MutableSet<String> = LinkedHashSet()

        // first() throws NoSuchElementException on an empty list, which fails albumStats.
        @JvmStatic
        fun toQuotaWatcherStat(documents: List<QuotaWatcherStatDocument>): QuotaStat =
            documents.first().toQuotaSummary()

        @JvmStatic
        fun ownerMatchesAll(repository: AlbumRepository3): Expression = ownerMatches(repository)

        // The first set is changed in place and returned, so each accumulation step adds the new
        // ids into the same set.
        @JvmStatic
        fun mergeKeySets(
            set: MutableSet<String>,
            set1: Set<String>,
        ): MutableSet<String> {
            set.addAll(set1)
            return set
        }

        // The shared-album filter of getAlbumFiles: non-trashed files the user owns or that are
        // shared.
        @JvmStatic
        fun albumVisibleToOwnerOrShared(
            albumId: String,
            repository: AlbumRepository3,
        ): Expression =
            Expression.property("albumId").equalTo(Expression.string(albumId))
                .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))
                .and(
                    Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                        .or(Expression.property("isShared").equalTo(Expression.booleanValue(true))),
                )

        // Falls back to the owner's file order when no custom order is present.
        @JvmStatic
        fun preferCustomOrder(
            customOrderOptional: OptionalValue<FileOrderDocument>,
            ownerOrderOptional: OptionalValue<FileOrderDocument>,
        ): OptionalValue<FileOrderDocument> = customOrderOptional.orElse(ownerOrderOptional)

        // For file documents the vault is read from vaultType.
        @JvmStatic
        fun ownerNonDecoyFilter(repository: AlbumRepository3): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .and(Expression.property("vaultType").isNot(Expression.string("decoy")))

        @JvmStatic
        fun ownerOrSharedFilter(repository: AlbumRepository3): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .or(Expression.property("isShared").equalTo(Expression.booleanValue(true)))

        // For album documents the vault is read from type.
        @JvmStatic
        fun ownerNonDecoyFiles(repository: AlbumRepository3): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .and(Expression.property("type").isNot(Expression.string("decoy")))

        @JvmStatic
        fun hasAnyItem(items: List<*>): Boolean = !items.isEmpty()

        // Same choice as observeSortedMediaFiles, but the documents stay unmapped so getAlbumFiles
        // can join each one with its override.
        @JvmStatic
        fun observeSortedMediaFileDocuments(
            sortOrder: ImportSortOrder,
            repository: AlbumRepository3,
            orderBy: OrderBy,
            fileOrderDocumentOptional: OptionalValue<FileOrderDocument>,
        ): Observable<BatchedQueryResult<MediaFileDocument>> {
            if (sortOrder == ImportSortOrder.BY_CUSTOM_FILE_ORDER && fileOrderDocumentOptional.isPresent() &&
                !fileOrderDocumentOptional.getOrThrow().fileIndex.isEmpty()
            ) {
                return CouchbaseQueries.observeOrderedBatched(
                    repository.database,
                    orderBy,
                    MediaFileDocument::class.java,
                    fileOrderDocumentOptional.getOrThrow().fileIndex,
                    PAGE_SIZE,
                )
            }
            return CouchbaseQueries.observeBatched(repository.database, orderBy, MediaFileDocument::class.java, PAGE_SIZE)
        }

        // Photos count the photo, livePhoto and gif types.
        @JvmStatic
        fun ownerPhotoMediaFilter(repository: AlbumRepository3): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .and(Expression.property("vaultType").isNot(Expression.string("decoy")))
                .and(
                    Expression.property("type").equalTo(Expression.string("photo"))
                        .or(Expression.property("type").equalTo(Expression.string("livePhoto")))
                        .or(Expression.property("type").equalTo(Expression.string("gif"))),
                )

        @JvmStatic
        fun ownerOrSharedAny(repository: AlbumRepository3): Expression = ownerOrSharedFilter(repository)

        @JvmStatic
        fun ownerVideoFilter(repository: AlbumRepository3): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .and(Expression.property("vaultType").isNot(Expression.string("decoy")))
                .and(Expression.property("type").equalTo(Expression.string("video")))

        @JvmStatic
        fun legacyMigratedFilter(): Expression =
            Expression.property("isLegacyMigrated").equalTo(Expression.booleanValue(true))

        @JvmStatic
        fun isDeletedEvent(event: AlbumEvent2): Boolean = event.eventType == ChangeType2.DELETED

        // No trash condition, so clearAlbumFiles and the override query in getAlbumFiles include
        // trashed entries.
        @JvmStatic
        fun albumOwnedFilter(
            albumId: String,
            repository: AlbumRepository3,
        ): Expression =
            Expression.property("albumId").equalTo(Expression.string(albumId))
                .and(Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId)))

        @JvmStatic
        fun ownerPdfFilter(repository: AlbumRepository3): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .and(Expression.property("vaultType").isNot(Expression.string("decoy")))
                .and(Expression.property("type").equalTo(Expression.string("pdf")))

        @JvmStatic
        fun legacyMigratedCheck(): Expression = legacyMigratedFilter()

        @JvmStatic
        fun albumVisibleToOwnerOrSharedFiles(
            albumId: String,
            repository: AlbumRepository3,
        ): Expression = albumVisibleToOwnerOrShared(albumId, repository)

        @JvmStatic
        fun ownerFavoriteFilter(repository: AlbumRepository3): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .and(Expression.property("vaultType").isNot(Expression.string("decoy")))
                .and(Expression.property("isFavorite").equalTo(Expression.booleanValue(true)))

        @JvmStatic
        fun ownerOrSharedAll(repository: AlbumRepository3): Expression = ownerOrSharedFilter(repository)

        @JvmStatic
        fun deletedAlbumId(deletedAlbumEvent: AlbumEvent2): String = deletedAlbumEvent.album.id

        // The user's non-trashed files of the album that are backed up.
        @JvmStatic
        fun backedUpAlbumFilter(
            repository: AlbumRepository3,
            albumId: String,
        ): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .and(Expression.property("albumId").equalTo(Expression.string(albumId)))
                .and(
                    Expression.property("backupState")
                        .equalTo(Expression.string(MediaMappers.backupStateName(BackupState.BACKED_UP))),
                )
                .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))

        // The user's non-decoy albums whose fileSortMode is byCustomFileOrder.
        @JvmStatic
        fun customOrderFilter(repository: AlbumRepository3): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .and(Expression.property("type").isNot(Expression.string("decoy")))
                .and(Expression.property("fileSortMode").equalTo(Expression.string("byCustomFileOrder")))

        @JvmStatic
        fun mapMediaFile(
            repository: AlbumRepository3,
            mediaFileDocument: MediaFileDocument,
        ): MediaFile = MediaMappers.toMediaFile(mediaFileDocument, repository.currentUserId, null)

        // The user's non-trashed files of the album that exist only locally.
        @JvmStatic
        fun localOnlyAlbumFilter(
            repository: AlbumRepository3,
            albumId: String,
        ): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .and(Expression.property("albumId").equalTo(Expression.string(albumId)))
                .and(
                    Expression.property("backupState")
                        .equalTo(Expression.string(MediaMappers.backupStateName(BackupState.LOCAL_ONLY))),
                )
                .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))

        @JvmStatic
        fun sharedAlbumFilter(albumId: String): Expression =
            Expression.property("albumId").equalTo(Expression.string(albumId))
                .and(Expression.property("isShared").equalTo(Expression.booleanValue(true)))

        // Makes the same call as the lazy currentUserId, but runs it afresh on every call.
        @JvmStatic
        fun resolveCurrentUserId(repository: AlbumRepository3): String =
            AccountPolicy.getCouchbaseOwnerId(repository.context, repository.accountSingle)

        // Drops the deleted album from both caches and returns the remaining cached albums.
        @JvmStatic
        fun removeDeletedAlbum(
            repository: AlbumRepository3,
            deletedAlbumId: String,
        ): List<Album2> {
            val albums = ArrayList<Album2>()
            synchronized(repository.albumDocumentCache) {
                repository.albumDocumentCache.remove(deletedAlbumId)
            }
            synchronized(repository.albumCache) {
                repository.albumCache.remove(deletedAlbumId)
                albums.addAll(repository.albumCache.values)
            }
            // start filters out an empty result, so deleting the last album does not publish an
            // empty list through this path.
            return albums.sortedBy { it.index }
        }

        @JvmStatic
        fun albumSharedFilter(albumId: String): Expression =
            Expression.property("albumId").equalTo(Expression.string(albumId))
                .and(Expression.property("isShared").equalTo(Expression.booleanValue(true)))

        @JvmStatic
        fun saveChatMessage(
            repository: AlbumRepository3,
            ownerId: String?,
            text: String,
            albumId: String,
            replyToId: String?,
            attachmentType: ItemKind?,
        ): String {
            // One clock reading supplies createdAt, so the stored date is the time of the save
            // call.
            val now = repository.clock.now()
            // Every message gets a fresh random id and is marked shared. createdAt is stored in
            // seconds, converted from the clock's milliseconds.
            val document =
                ChatDocument(
                    id = DocumentStore.randomId(),
                    ownerId = ownerId ?: repository.currentUserId,
                    type = ChatDocumentMapper.reactionTypeToString(MessageKind.MESSAGE),
                    message = text,
                    isShared = true,
                    albumId = albumId,
                    createdAt = DocumentStore.millisToSeconds(now),
                    targetId = replyToId,
                    targetType = attachmentType?.let { ChatDocumentMapper.targetTypeToString(it) },
                )
            repository.database.save(document)
            return document.id
        }

        @JvmStatic
        fun filterAlbumsByType(
            albumType: AlbumType,
            albums: List<Album2>,
        ): List<Album2> = albums.filter { it.type == albumType }

        @JvmStatic
        fun toAlbumMember(document: AlbumMemberDocument): AlbumMember = document.toAlbumMember()

        // Removes the member's files, chats and membership document from the album in one batch.
        @JvmStatic
        fun deleteMemberContent(
            repository: AlbumRepository3,
            albumId: String,
            member: AlbumMember,
        ) {
            // Both queries block the calling thread and run before the lock is taken, so the lock
            // is held only for the deletes.
            val mediaFilesWhere: Where =
                repository.database.queryAllWhere(MediaFileDocument::class.java) { memberAlbumFilter(member, albumId) }
            val mediaFiles: List<MediaFileDocument> =
                CouchbaseQueries.fetchListSingle(repository.database, mediaFilesWhere, MediaFileDocument::class.java).blockingGet()
            val chatsWhere: Where =
                repository.database.queryAllWhere(ChatDocument::class.java) { memberAlbumFilterAlt(member, albumId) }
            val chats: List<ChatDocument> =
                CouchbaseQueries.fetchListSingle(repository.database, chatsWhere, ChatDocument::class.java).blockingGet()
            val memberDocumentId = AlbumRepository4.memberKey(albumId, member.ownerId)
            val memberDocument = repository.database.getActiveDocument(memberDocumentId, AlbumMemberDocument::class.java)
            val store: MediaMetaStore = repository.database
            // Locking store.database serialises this batch with other code that locks the same
            // object.
            synchronized(store.database) {
                runCatching {
                    store.database.inBatch(UnitOfWork<Exception> {
                        mediaFiles.forEach { store.delete(it.id) }
                        chats.forEach { store.delete(it.id) }
                        // A missing member document is skipped; files and chats are deleted with
                        // tombstones.
                        memberDocument?.let { store.delete(it.id) }
                    })
                }.exceptionOrNull()?.let { Logger.error(it, "Failed batch operation") }
            }
        }

        @JvmStatic
        fun hasAnyEntry(entries: List<*>): Boolean = !entries.isEmpty()

        @JvmStatic
        fun filterAlbumListByType(
            albumType: AlbumType,
            albums: List<Album2>,
        ): List<Album2> = albums.filter { it.type == albumType }

        @JvmStatic
        fun memberAlbumFilter(
            member: AlbumMember,
            albumId: String,
        ): Expression =
            Expression.property("ownerId").equalTo(Expression.string(member.ownerId))
                .and(Expression.property("albumId").equalTo(Expression.string(albumId)))

        // Any backup state except LOCAL_ONLY passes, so backed-up files and files still waiting
        // for backup both count.
        @JvmStatic
        fun ownerBackedUpFilter(repository: AlbumRepository3): Expression =
            Expression.property("ownerId").equalTo(Expression.string(repository.currentUserId))
                .and(
                    Expression.property("backupState")
                        .notEqualTo(Expression.string(MediaMappers.backupStateName(BackupState.LOCAL_ONLY))),
                )

        @JvmStatic
        fun memberAlbumFilterAlt(
            member: AlbumMember,
            albumId: String,
        ): Expression =
            Expression.property("ownerId").equalTo(Expression.string(member.ownerId))
                .and(Expression.property("albumId").equalTo(Expression.string(albumId)))

        @JvmStatic
        fun itemId(event: MediaFileEvent): String = event.mediaFile.id

        @JvmStatic
        fun mapAlbumMediaFile(
            repository: AlbumRepository3,
            mediaFileDocument: MediaFileDocument,
        ): MediaFile = MediaMappers.toMediaFile(mediaFileDocument, repository.currentUserId, null)

        // Compares each order document's vaultType with the vault mode's name, keeping only orders
        // for that vault.
        @JvmStatic
        fun filterSortingByVaultType(
            vaultType: DecoyMode,
            albumSorting: List<AlbumOrderDocument>,
        ): List<AlbumOrderDocument> = albumSorting.filter { it.vaultType == MediaMappers.vaultTypeName(vaultType) }
    }
}

/**
 * Leaves a shared album: its files are moved into a private copy of the album
 * (or into the main album when nothing can be copied) and the sharing state is dropped.
 */
class AlbumLeavingWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val album: AlbumDocument,
    @JvmField val repository: AlbumRepository3,
    @JvmField val files: List<MediaFileDocument>?,
    @JvmField val albumOverride: AlbumOverrideDocument?,
    @JvmField val albumMember: AlbumMemberDocument?,
    @JvmField val fileOverrides: List<MediaFileOverrideDocument>?,
    @JvmField val chats: List<ChatDocument>?
) : UnitOfWork<E> {

    /**
     * The new album copy takes a fresh random id and the current user as owner, and is not shared.
     * A member who has no own files gets no copy; the target is then the real vault's main album.
     */
    override fun run() {
        // The store handed in must be a MediaCouchbaseDb, or the cast throws and inBatch logs the
        // failure.
        val db = database as MediaCouchbaseDb
        val isOwner = album.ownerId == repository.currentUserId
        val targetAlbumId: String
        if (!isOwner && files!!.isEmpty()) {
            targetAlbumId = repository.getVaultId(VaultType.REAL)
        } else {
            val newAlbum = album.copy(
                id = DocumentStore.randomId(),
                ownerId = repository.currentUserId,
                isShared = false
            )
            // A member's copy takes the password, sort mode and offline flag from their override.
            // The cover is kept unless it is missing, "none", or a file owned by someone else,
            // since such a file does not move into the copy.
            if (!isOwner && albumOverride != null) {
                newAlbum.password = albumOverride.password
                newAlbum.fileSortMode = albumOverride.fileSortMode ?: album.fileSortMode
                // Only a cover pointing at a file needs to be looked up
                val coverFile = albumOverride.cover?.takeIf { it.first == "file" }?.let {
                    repository.database.getActiveDocument(it.second, MediaFileDocument::class.java)
                }
                val cover = albumOverride.cover
                newAlbum.cover = if (cover == null || cover.first == "none" ||
                    coverFile != null && coverFile.ownerId != repository.currentUserId
                ) null else cover
                newAlbum.isAvailableOffline = albumOverride.isAvailableOffline
            }
            // The owner's original is written unshared and then purged locally, so the copy takes
            // its place on this device.
            if (isOwner) {
                album.isShared = false
                db.put(album)
                db.purge(album.id)
            }
            db.save(newAlbum)
            targetAlbumId = newAlbum.id
        }
        // files must not be null here. Each file is put twice, first unshared and then with its
        // new album, so each move leaves two revisions.
        Logger.log("Moving " + files!!.size + " files into " + targetAlbumId)
        for (file in files) {
            file.isShared = false
            db.put(file)
            val logger = Logger
            logger.log("Stopped sharing on file " + file.id)
            file.albumId = targetAlbumId
            db.put(file)
            logger.log("Moved file " + file.id + " into album " + targetAlbumId)
        }
        // The member document is written unshared before it is deleted, and the album override and
        // file overrides are deleted too.
        albumMember?.isShared = false
        albumMember?.let { db.put(it) }
        albumOverride?.id?.let { db.delete(it) }
        fileOverrides!!.map { it.id }.forEach { db.delete(it) }
        albumMember?.id?.let { db.delete(it) }
        val fileOrderKeys = AlbumRepository4
        val ownFileOrderId = fileOrderKeys.fileOrderKey(album.id, repository.currentUserId)
        val ownerFileOrderId = fileOrderKeys.fileOrderKey(album.id, album.ownerId)
        // The user's own order wins over the owner's. It is copied under the target album's key
        // only when files moved.
        val sourceFileOrder = if (files.isNotEmpty()) {
            repository.database.getActiveDocument(ownFileOrderId, FileOrderDocument::class.java)
                ?: repository.database.getActiveDocument(ownerFileOrderId, FileOrderDocument::class.java)
        } else {
            null
        }
        val newFileOrderId = fileOrderKeys.fileOrderKey(targetAlbumId, repository.currentUserId)
        val fileOrder = if (sourceFileOrder != null) {
            sourceFileOrder.copy(
                id = newFileOrderId,
                ownerId = repository.currentUserId,
                albumId = targetAlbumId,
                isShared = false
            )
        } else {
            null
        }
        if (files.isNotEmpty() && fileOrder != null) {
            db.save(fileOrder)
        }
        // The old album's own order is deleted whether or not it was copied.
        db.delete(ownFileOrderId)
        chats!!.map { it.id }.forEach { db.delete(it) }
        // The files-moved flag is raised only for a new private copy, never for the main album.
        if (targetAlbumId != repository.getVaultId(VaultType.REAL)) {
            repository.sharingRepository.addFlag(AlbumEvent.FILES_MOVED, targetAlbumId)
        }
    }
}

/**
 * Reads the album of a SharedAlbumEvent. INSTANCE is one shared object, and get throws for any
 * other receiver.
 */
class AlbumPropertyReference : PropertyReference1Impl(
    SharedAlbumEvent::class.java, "album", "getAlbum()Lunnamed/Album2;", 0
) {

    override fun get(receiver: Any?): Any? = (receiver as SharedAlbumEvent).album

    companion object {
        @JvmField
        val INSTANCE = AlbumPropertyReference()
    }
}

/**
 * A function reference bound to a repository; invoking it leaves the given album through
 * handleAlbumLeaving.
 */
class HandleAlbumLeavingReference(boundReceiver: Any?) : FunctionReferenceImpl(
    1, boundReceiver, AlbumRepository3::class.java, "handleAlbumLeaving",
    "handleAlbumLeaving(Lunnamed/Album2;)Lio/reactivex/Completable;", 0
) {

    /**
     * The bound receiver must be an AlbumRepository3, or the cast throws.
     */
    fun invoke(album: Album2): Completable =
        (receiver as AlbumRepository3).handleAlbumLeaving(album)
}

/**
 * A function reference bound to Logger that logs the given error through e.
 */
class LogErrorReference(boundReceiver: Any?) : FunctionReferenceImpl(
    1, boundReceiver, Logger::class.java, "e", "e(Ljava/lang/Throwable;)V", 0
) {

    /**
     * The bound receiver must be the Logger, or the cast throws.
     */
    fun invoke(error: Throwable) {
        (receiver as Logger).e(error)
    }
}

/**
 * A function reference bound to a repository that removes the comments of one file through
 * cleanupComments.
 */
class CleanupCommentsReference(boundReceiver: Any?) : FunctionReferenceImpl(
    1, boundReceiver, AlbumRepository3::class.java, "cleanupComments", "cleanupComments(Ljava/lang/String;)V", 0
) {

    fun invoke(fileId: String) {
        // The bound receiver must be an AlbumRepository3, or the cast throws.
        (receiver as AlbumRepository3).cleanupComments(fileId)
    }
}

class AlbumOrderComparator<T> : Comparator<T> {
    /**
     * Orders albums by index through compareValues. Example: indexes 2 and 5 give a negative
     * result. Any element that is not an Album2 makes the cast throw.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as Album2).index, (b as Album2).index)
}

class AlbumListComparator<T> : Comparator<T> {
    /**
     * Same index comparison as AlbumOrderComparator.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as Album2).index, (b as Album2).index)
}

class AlbumSortComparator<T> : Comparator<T> {
    /**
     * Same index comparison as AlbumOrderComparator.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as Album2).index, (b as Album2).index)
}

/** Stores the given files that belong to the current user. */
class SaveOwnedFilesWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val files: Collection<MediaFile>,
    @JvmField val repository: AlbumRepository3
) : UnitOfWork<E> {

    override fun run() {
        val db = database as MediaCouchbaseDb
        // Ownership is checked on the model's ownerId; every kept file is converted to a document
        // and put.
        files.filter { it.ownerId == repository.currentUserId }
            .map { MediaMappers.toDocument(it) }
            .forEach { db.put(it) }
    }
}

/** Sets the etag of the media entry with the given type and hash. */
class UpdateMediaPathWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val file: MediaFile,
    @JvmField val type: MediaType2,
    @JvmField val hash: String?,
    @JvmField val path: String?
) : UnitOfWork<E> {

    /**
     * Only the first entry whose type and local hash both match gets the new etag, then the method
     * returns; with no match nothing is written.
     */
    override fun run() {
        val db = database as MediaCouchbaseDb
        val mediaList: List<Media> = file.mediaList
        for ((index, media) in mediaList.withIndex()) {
            if (media.type == type && media.localHash == hash) {
                // A null path is stored through orEmpty, so the etag field never holds null.
                val updated = media.copy(etag = path.orEmpty())
                val newList = mediaList.toMutableList()
                newList[index] = updated
                db.put(MediaMappers.toDocument(file.copy(mediaList = newList)))
                return
            }
        }
    }
}

class UpdateFileStateWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val document: MediaFileDocument,
    @JvmField val state: BackupState
) : UnitOfWork<E> {

    /**
     * The copied document keeps every other field and takes the state's stored name as its
     * backupState.
     */
    override fun run() {
        (database as MediaCouchbaseDb).put(document.copy(backupState = MediaMappers.backupStateName(state)))
    }
}

/** Replaces hash, etag and size of the first media entry with the given type. */
class ReplaceMediaWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val file: MediaFile,
    @JvmField val type: MediaType2,
    @JvmField val hash: String?,
    @JvmField val path: String?,
    @JvmField val size: Long
) : UnitOfWork<E> {

    /**
     * The first entry of the type is replaced regardless of its old hash. A null hash or path is
     * stored through orEmpty.
     */
    override fun run() {
        val db = database as MediaCouchbaseDb
        val mediaList: List<Media> = file.mediaList
        for ((index, media) in mediaList.withIndex()) {
            if (media.type == type) {
                val updated = media.copy(localHash = hash.orEmpty(), etag = path.orEmpty(), dataSize = size)
                val newList = mediaList.toMutableList()
                newList[index] = updated
                db.put(MediaMappers.toDocument(file.copy(mediaList = newList)))
                return
            }
        }
    }
}

/** Sets the size of the media entry with the given type and hash. */
class UpdateMediaSizeWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val file: MediaFile,
    @JvmField val type: MediaType2,
    @JvmField val hash: String?,
    @JvmField val size: Long
) : UnitOfWork<E> {

    /**
     * Only the first entry whose type and local hash match gets the new size.
     */
    override fun run() {
        val db = database as MediaCouchbaseDb
        val mediaList: List<Media> = file.mediaList
        for ((index, media) in mediaList.withIndex()) {
            if (media.type == type && media.localHash == hash) {
                val updated = media.copy(dataSize = size)
                val newList = mediaList.toMutableList()
                newList[index] = updated
                db.put(MediaMappers.toDocument(file.copy(mediaList = newList)))
                return
            }
        }
    }
}

/**
 * The repository's applyChanges passes added albums, updated albums, added files, updated files,
 * removed files and removed albums, in that order, into these constructor slots.
 */
class ApplyChangesWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val albumsToRemove: List<AlbumDocument>,
    @JvmField val albumsToUpdate: List<AlbumDocument>,
    @JvmField val filesToUpdate: List<MediaFileDocument>,
    @JvmField val repository: AlbumRepository3,
    @JvmField val filesToSave: List<MediaFileDocument>,
    @JvmField val filesToDelete: List<MediaFileDocument>,
    @JvmField val albumsToPurge: List<AlbumDocument>
) : UnitOfWork<E> {

    /**
     * Order matters: albums are written before files are moved or deleted, and purged albums go
     * last, after the caches drop them.
     */
    override fun run() {
        val db = database as MediaCouchbaseDb
        for (document in albumsToRemove) {
            repository.database.put(document)
        }
        albumsToUpdate.map { it.toAlbumModel(repository.currentUserId, null) }
            .forEach { repository.updateAlbum(it).blockingAwait() }
        filesToUpdate.map { MediaMappers.toMediaFile(it, repository.currentUserId, null) }
            .forEach { repository.removeMediaFile(it) }
        repository.removeFiles(filesToSave.map { MediaMappers.toMediaFile(it, repository.currentUserId, null) })
        repository.countFiles(filesToDelete.map { MediaMappers.toMediaFile(it, repository.currentUserId, null) }).blockingGet()
        for (document in albumsToPurge) {
            synchronized(repository.albumCache) {
                repository.albumCache.remove(document.id)
            }
            synchronized(repository.albumDocumentCache) {
                repository.albumDocumentCache.remove(document.id)
            }
            repository.database.purge(document.id)
        }
    }
}

/**
 * A null albums list makes the run fail, and inBatch logs the failure.
 */
class ClearAlbumPasswordsWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val albums: List<AlbumDocument>?,
    @JvmField val repository: AlbumRepository3
) : UnitOfWork<E> {

    override fun run() {
        val db = database as MediaCouchbaseDb
        for (document in albums!!) {
            repository.database.put(document.copy(password = null))
        }
    }
}

/**
 * Override documents are rewritten without a password, one put each.
 */
class ClearAlbumOverridePasswordsWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val albumOverrides: List<AlbumOverrideDocument>?,
    @JvmField val repository: AlbumRepository3
) : UnitOfWork<E> {

    override fun run() {
        val db = database as MediaCouchbaseDb
        for (document in albumOverrides!!) {
            repository.database.put(document.copy(password = null))
        }
    }
}

/** The document store under the name these repository pieces hold it by. */
typealias CouchbaseDatabase = DocumentStore
