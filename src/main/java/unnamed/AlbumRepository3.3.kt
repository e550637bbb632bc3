package unnamed

import android.content.Context
import androidx.annotation.WorkerThread
import com.couchbase.lite.Expression
import com.couchbase.lite.OrderBy
import com.couchbase.lite.Ordering
import com.galtetor.core.rewrite.media.AlbumAlreadyExistsException
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.AlbumOrderDocument
import com.galtetor.core.rewrite.media.db.AlbumOverrideDocument
import com.galtetor.core.rewrite.media.db.ChatDocument
import com.galtetor.core.rewrite.media.db.FileOrderDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.db.QuotaWatcherStatDocument
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.ObservableSource
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap

/**
 * Album and media-file repository over a DocumentStore, holding album documents, file orders and
 * albums in concurrent maps that callers may pass in.
 */
class AlbumRepository3(
    private var vaultType: VaultType,
    private val context: Context,
    private val database: DocumentStore,
    private val accountSingle: Single<AccountStore>,
    private val encryptionManager: EncryptionManager,
    private val analytics: Analytics,
    private val clock: ClockProvider,
    private val cache: CacheStore,
    private val albumIdsRelay: EventRelay<Set<String>>,
    private val albumDocuments: ConcurrentHashMap<String, AlbumDocument> = ConcurrentHashMap(),
    private val fileOrders: ConcurrentHashMap<String, FileOrderDocument> = ConcurrentHashMap(),
    private val albumCache: ConcurrentHashMap<String, Album> = ConcurrentHashMap()
) : AlbumRepository2 {

    private var stateFlag = false

    companion object

    /**
     * A name equal to the main album's localized title is rejected even for the album that already
     * has it. Returns null when no document has this id.
     */
    private fun renameAlbumDocument(name: String, albumId: String): Album? {
        val mainAlbum = SpecialAlbum.MAIN
        if (context.getString(mainAlbum.title) == name) {
            throw AlbumAlreadyExistsException()
        }
        val document = database.getDocument(albumId, AlbumDocument::class.java) ?: return null
        document.name = name
        // Any type other than "decoy", including null, is treated as the real vault.
        val albumVaultType = if (document.type == "decoy") VaultType.DECOY else VaultType.REAL
        // The special type is kept unless this is a legacy-migrated main or secondary-main album
        // that is no longer its vault's main album.
        if (document.specialType != mainAlbum.key && document.specialType != SpecialAlbum.SECONDARY_MAIN.key
            || !document.isLegacyMigrated || document.id == mainAlbumId(albumVaultType)
        ) {
            database.save(document)
            return albumDocumentToAlbum(document, currentOwnerId(), null)
        }
        // Clearing the special type is what stops such an album from still being treated as a main
        // album after a rename.
        val updated = document.copy(specialType = null)
        database.save(updated)
        return albumDocumentToAlbum(updated, currentOwnerId(), null)
    }

    private fun backedUpFilesExpression(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentOwnerId()))
            .and(Expression.property("backupState").equalTo(Expression.string(backupStateToString(BackupState.BACKED_UP))))

    /**
     * Each map is locked on its own, so the two removals are not atomic together. The returned
     * list is a snapshot copied under the cache lock.
     */
    private fun removeSharingAlbum(removedSharingAlbumId: String): List<Album> {
        val albums = ArrayList<Album>()
        synchronized(albumDocuments) {
            albumDocuments.remove(removedSharingAlbumId)
        }
        synchronized(albumCache) {
            albumCache.remove(removedSharingAlbumId)
            albums.addAll(albumCache.values)
        }
        return albums.sortedBy { it.index }
    }

    /**
     * The owner-or-shared test is grouped, so it narrows the other three conditions instead of
     * matching every shared chat.
     */
    private fun sharedFileChatsExpression(fileId: String, albumId: String): Expression =
        Expression.property("targetId").equalTo(Expression.string(fileId))
            .and(Expression.property("targetType").equalTo(Expression.string("file")))
            .and(Expression.property("albumId").equalTo(Expression.string(albumId)))
            .and(
                Expression.property("ownerId").equalTo(Expression.string(currentOwnerId()))
                    .or(Expression.property("isShared").equalTo(Expression.booleanValue(true)))
            )

    // Albums without a stored position keep their current index
    private fun applyAlbumOrder(albums: List<Album>, sorting: List<AlbumOrderDocument>): List<Album> {
        // Only the first order document is used. With no order document the albums come back as
        // given and are not re-sorted.
        val albumOrder = sorting.firstOrNull()?.albumOrder ?: return albums
        return albums.map { album ->
            val position = albumOrder.firstOrNull { it.albumId == album.id }
            album.copy(index = position?.index?.toLong() ?: album.index)
        }.sorted()
    }

    private fun membersToNames(members: List<AlbumMember>): Map<String, String> =
        members.associate { it.id to it.name }

    private fun isNotEmptyList(list: List<*>): Boolean = list.isNotEmpty()

    /**
     * A chat whose owner is not among the members gets an empty name rather than null.
     */
    private fun observeChats(orderBy: OrderBy, members: Map<String, String>): ObservableSource<List<ChatItem>> =
        DocumentQueries.observe(database, orderBy, ChatDocument::class.java).mapItems { document ->
            chatDocumentToItem(document, currentOwnerId(), members[document.ownerId] ?: "")
        }

    private fun trashedFilesExpression(vaultType: VaultType): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentOwnerId()))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(true)))
            .and(Expression.property("vaultType").equalTo(Expression.string(vaultTypeToString(vaultType))))

    private fun trashedFilesCountExpression(vaultType: VaultType): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentOwnerId()))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(true)))
            .and(Expression.property("vaultType").equalTo(Expression.string(vaultTypeToString(vaultType))))

    /**
     * Owners change the album itself, while other members only write their own override and the
     * album document is not saved. Null means no album exists with this id.
     */
    private fun setAlbumAvailableOffline(albumId: String, availableOffline: Boolean): Unit? {
        val document = database.getDocument(albumId, AlbumDocument::class.java) ?: return null
        if (document.ownerId == currentOwnerId()) {
            document.isAvailableOffline = availableOffline
            database.save(document)
        } else {
            updateAlbumOverride(albumId) { override -> override.isAvailableOffline = availableOffline }
        }
        return Unit
    }

    private fun trashedDocumentToMediaFile(document: MediaFileDocument): MediaFile =
        documentToMediaFile(document, currentOwnerId(), null)

    private fun matchAllExpression(): Expression = Expression.booleanValue(true)

    private fun ownedOrSharedExpression(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentOwnerId()))
            .or(Expression.property("isShared").equalTo(Expression.booleanValue(true)))

    /**
     * Follows the same owner-or-override rule as setAlbumAvailableOffline.
     */
    private fun setAlbumPassword(albumId: String, password: String): Unit? {
        val document = database.getDocument(albumId, AlbumDocument::class.java) ?: return null
        if (document.ownerId == currentOwnerId()) {
            document.password = password
            database.save(document)
        } else {
            updateAlbumOverride(albumId) { override -> setOverridePassword(password, override) }
        }
        return Unit
    }

    /**
     * blockingGet blocks the calling thread until the account emits, so this must not run on the
     * main thread.
     */
    private fun loadOwnerId(): String = accountSingle.blockingGet().profile().id

    override fun addAlbumMember(albumId: String, albumMember: AlbumMember): Completable =
        Completable.fromAction { storeAlbumMember(albumId, albumMember) }

    @WorkerThread
    @Synchronized
    override fun getMediaFilesDescending(limit: Int): Single<List<MediaFile>> {
        // Couchbase Lite sorts false before true, so this puts files outside the real vault first,
        // then trashed files, then the newest imports. The limit applies after this ordering.
        val query = database.orderableQuery(MediaFileDocument::class.java) { descendingFilesExpression() }
            .orderBy(
                Ordering.expression(Expression.property("vaultType").equalTo(Expression.string("real"))).ascending(),
                Ordering.expression(Expression.property("isInTrash").equalTo(Expression.booleanValue(false))).ascending(),
                Ordering.expression(Expression.property("importedAt")).descending()
            )
            .limit(Expression.intValue(limit))
        return DocumentQueries.fetch(database, query, MediaFileDocument::class.java)
            .mapSingleItems { document -> descendingDocumentToMediaFile(document) }
    }

    fun updateAlbum(album: Album): Completable =
        Completable.fromCallable { applyAlbumUpdate(album) }

    override fun setAlbumCover(albumId: String, coverType: ImageDisplayMode, coverId: String?): Completable =
        Completable.fromCallable { applyAlbumCover(albumId, coverType, coverId) }

    override fun removeAlbum(albumId: String): Completable =
        Completable.fromAction { removeAlbumAction(albumId) }

    @WorkerThread
    @Synchronized
    override fun getQuotaStat(): Single<QuotaStat> {
        val where = database.query(QuotaWatcherStatDocument::class.java) { quotaStatExpression() }
        return DocumentQueries.fetch(database, where, QuotaWatcherStatDocument::class.java)
            .map { list -> toQuotaStat(list) }
    }

    @WorkerThread
    @Synchronized
    override fun getMediaFilesAscending(limit: Int): Single<List<MediaFile>> {
        // This is the reverse of the descending query: real-vault files first, then files not in
        // trash, then the oldest imports.
        val query = database.orderableQuery(MediaFileDocument::class.java) { ascendingFilesExpression() }
            .orderBy(
                Ordering.expression(Expression.property("vaultType").equalTo(Expression.string("real"))).descending(),
                Ordering.expression(Expression.property("isInTrash").equalTo(Expression.booleanValue(false))).descending(),
                Ordering.expression(Expression.property("importedAt")).ascending()
            )
            .limit(Expression.intValue(limit))
        return DocumentQueries.fetch(database, query, MediaFileDocument::class.java)
            .mapSingleItems { document -> ascendingDocumentToMediaFile(document) }
    }

    @WorkerThread
    fun processAlbum(album: Album): Completable =
        Completable.fromAction { processAlbumAction(album) }

    override fun addMediaFilesToAlbum(albumId: String, mediaFiles: List<MediaFile>): Completable =
        Completable.fromCallable { addMediaFilesToAlbumAction(albumId, mediaFiles) }

    /**
     * Fire-and-forget. An event is sent only when some vault has orphans, with one key per vault
     * type.
     */
    override fun logOrphanedFiles() {
        getAlbums()
            .map { albums -> albums.map { it.id } }
            .flatMap { albumIds -> countOrphanedFiles(albumIds) }
            .subscribeOnSuccess { counts ->
                if (counts.any { it.count > 0 }) {
                    analytics.track(
                        AnalyticsEvents.ORPHANED_FILE_COUNT,
                        counts.associate { "${it.vaultType.toAnalyticString()} vault orphaned file count" to it.count }
                    )
                }
            }
    }

    override fun setAlbumSortOrder(albumId: String, sortOrder: AlbumSortOrder): Completable =
        Completable.fromCallable { applyAlbumSortOrder(albumId, sortOrder) }

    override fun createAlbum(name: String, vaultType: VaultType): Single<Album> =
        Single.fromCallable { createAlbumDocument(name, vaultType) }

    // Own chats are deleted, chats of other members are only purged locally
    @WorkerThread
    private fun deleteFileChats(fileId: String) {
        // blockingGet blocks the current thread until the query finishes.
        val where = database.query(ChatDocument::class.java) { chatsForFileExpression(fileId) }
        val chats = DocumentQueries.fetch(database, where, ChatDocument::class.java).blockingGet()
        for (document in chats) {
            if (document.ownerId == currentOwnerId()) {
                // A deletion is recorded and can replicate to other devices.
                database.delete(document.id)
                continue
            }
            // Purging drops only the local copy, so another member's chat is never deleted for
            // everyone.
            database.purge(document.id)
        }
    }

    override fun addFilesToAlbum(files: Collection<MediaFile>, album: Album): Single<Album> =
        Single.fromCallable { addFilesToAlbumAction(files, album) }

    @WorkerThread
    @Synchronized
    override fun updateMediaFile(mediaFile: MediaFile) {
        database.put(mediaFileToDocument(mediaFile))
        albumIdsRelay.accept(setOf(mediaFile.id))
    }

    override fun moveFilesToVault(files: Collection<MediaFile>, vaultType: VaultType): Single<Int> =
        Single.fromCallable { moveFilesToVaultAction(vaultType, files) }
}
