package unnamed

import android.content.Context
import com.couchbase.lite.Expression
import com.couchbase.lite.Where
import com.galtetor.core.rewrite.media.AlbumAlreadyExistsException
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.AlbumMemberDocument
import com.galtetor.core.rewrite.media.db.AlbumOverrideDocument
import com.galtetor.core.rewrite.media.db.FileOrderDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.model.MediaFile
import java.util.concurrent.ConcurrentHashMap

class AlbumRepository(
    private val context: Context,
    private val database: MediaMetaStore,
    private val analytics: AnalyticsDispatcher,
    private val clock: TimeKeeper,
    private val featureFlags: FeatureFlagSource
) : AlbumStore {

    private var active: Boolean = false

    private val albumIdsRelay = ValueRelay.create<Set<String>>()

    private val albumDocuments: ConcurrentHashMap<String, AlbumDocument> = ConcurrentHashMap()
    private val albumOverrides: ConcurrentHashMap<String, AlbumOverrideDocument> = ConcurrentHashMap()
    private val fileOrders: ConcurrentHashMap<String, FileOrderDocument> = ConcurrentHashMap()

    companion object

    private fun addMembershipForAlbum(albumId: String, name: String) {
        // Nothing is written when the album document is missing.
        val album = database.getDocument(albumId, AlbumDocument::class.java) ?: return
        val memberId = AlbumStore.DocumentIds.albumMemberDocumentId(albumId, currentUserId())
        val member = database.getDocument(memberId, AlbumMemberDocument::class.java) ?: AlbumMemberDocument(
            id = memberId,
            ownerId = currentUserId(),
            isInTrash = false,
            albumOwnerId = album.ownerId,
            userKey = currentUserKey(),
            albumId = albumId,
            name = name,
            isShared = true
        )
        // An existing member keeps its other fields, but its name and shared flag are overwritten.
        member.name = name
        member.isShared = true
        database.save(member)
    }

    private fun createAlbum(name: String, vaultType: DecoyMode): Album {
        // A name equal to the localized main folder title is rejected as if it already existed.
        if (context.getString(FolderType.MAIN.title) == name) {
            throw AlbumAlreadyExistsException()
        }
        val ownerId = currentUserId()
        // Only the decoy mode maps to a decoy album; every other mode creates a private one.
        val albumType = when (vaultType) {
            DecoyMode.DECOY -> albumTypeToString(VaultKind.DECOY)
            else -> albumTypeToString(VaultKind.PRIVATE)
        }
        val document = AlbumDocument(
            ownerId = ownerId,
            isInTrash = false,
            folderName = name,
            vaultType = albumType,
            isShared = false
        )
        database.insert(document)
        return toAlbumModel(document, currentUserId(), null)
    }

    /**
     * Combines ownership, the id list and the not-in-trash check. All three must hold.
     */
    private fun ownedNonTrashedWithIds(ids: Array<Expression>): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId()))
            .and(Expression.property("id").`in`(*ids))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))

    // Places the inserted file directly before the anchor file in the album's file order
    private fun insertIntoFileOrder(albumId: String, anchor: MediaFile, inserted: MediaFile) {
        val album = database.getDocument(albumId, AlbumDocument::class.java)
        val fileOrderId = AlbumStore.DocumentIds.fileOrderDocumentId(albumId, currentUserId())
        // False unless the album exists, is shared and is owned by the current user, so saving
        // below can also clear a previous shared flag.
        val isShared = album != null && album.isShared && album.ownerId == currentUserId()
        val fileOrder = database.getDocument(fileOrderId, FileOrderDocument::class.java)
        // No file order document means nothing is written; one is not created here.
        if (fileOrder != null) {
            val fileIndex = ArrayList<String>()
            // Rebuilds the order so the inserted id lands before every occurrence of the anchor,
            // e.g. [a, b, c] with anchor b and inserted x gives [a, x, b, c]. If the anchor is
            // absent, the inserted id is not added at all.
            for (fileId in fileOrder.fileIndex) {
                if (fileId == anchor.id) {
                    fileIndex.add(inserted.id)
                }
                fileIndex.add(fileId)
            }
            database.save(fileOrder.copy(fileIndex = fileIndex, isShared = isShared))
        }
    }

    private fun addMembershipForSharedAlbum(event: SharingEvent.AlbumShared, name: String) {
        // Unlike addMembershipForAlbum, the album owner comes from the event, so the local album
        // document need not exist.
        val memberId = AlbumStore.DocumentIds.albumMemberDocumentId(event.albumId(), currentUserId())
        val member = database.getDocument(memberId, AlbumMemberDocument::class.java) ?: AlbumMemberDocument(
            id = memberId,
            ownerId = currentUserId(),
            isInTrash = false,
            albumOwnerId = event.ownerId(),
            userKey = currentUserKey(),
            albumId = event.albumId(),
            name = name,
            isShared = true
        )
        member.name = name
        member.isShared = true
        database.save(member)
    }

    private fun idEquals(id: String): Expression =
        Expression.property("id").equalTo(Expression.string(id))

    private fun toMediaFileModel(document: MediaFileDocument): MediaFile =
        toMediaFile(document, currentUserId(), null)

    private fun handleSharedAlbumLeaving(albumId: String) {
        AppLogger.debug("Handling shared album leaving from local with ID: $albumId")
        // Missing albums are ignored silently.
        val album = database.getDocument(albumId, AlbumDocument::class.java) ?: return
        leaveSharedAlbum(album)
    }

    private fun ownedByCurrentUser(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId()))

    private fun shareAlbum(albumId: String, name: String, collaborationMode: CollaborationMode?) {
        val album = database.getDocument(albumId, AlbumDocument::class.java) ?: return
        album.isShared = true
        // A null mode clears any mode already stored on the album.
        album.collaborationMode = if (collaborationMode != null) collaborationModeToString(collaborationMode) else null
        // The files are read before the lock is taken, so the batch saves only the files that
        // matched at query time.
        val where: Where = database.where(MediaFileDocument::class.java) { ownedNonTrashedFilesInAlbum(albumId) }
        @Suppress("UNCHECKED_CAST")
        val files = QueryRunner.query(database, where, MediaFileDocument::class.java).firstValue() as List<MediaFileDocument>
        val memberId = AlbumStore.DocumentIds.albumMemberDocumentId(albumId, currentUserId())
        val member = database.getDocument(memberId, AlbumMemberDocument::class.java) ?: AlbumMemberDocument(
            id = memberId,
            ownerId = currentUserId(),
            isInTrash = false,
            albumOwnerId = album.ownerId,
            userKey = currentUserKey(),
            albumId = albumId,
            name = name,
            isShared = true
        )
        member.name = name
        member.isShared = true
        val fileOrderId = AlbumStore.DocumentIds.fileOrderDocumentId(albumId, currentUserId())
        // The file order is optional; an album without one is still shared.
        val fileOrder = database.getDocument(fileOrderId, FileOrderDocument::class.java)?.copy(isShared = true)
        // Writes are grouped in one batch under the database lock. A failure is only logged, so
        // callers never see it.
        synchronized(database.cblDatabase()) {
            runCatching {
                database.cblDatabase().inBatch {
                    database.save(album)
                    database.save(member)
                    if (fileOrder != null) {
                        database.save(fileOrder)
                    }
                    files.forEach { file ->
                        file.isShared = true
                        database.save(file)
                    }
                }
            }.exceptionOrNull()?.let { AppLogger.error(it, "Failed batch operation") }
        }
    }

    private fun ownedNonTrashedFilesOfAlbum(document: AlbumDocument): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId()))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))
            .and(Expression.property("albumId").equalTo(Expression.string(document.id)))

    /**
     * Matches any of the user's files with the backed-up state, trashed or not.
     */
    private fun ownedBackedUpFiles(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId()))
            .and(Expression.property("backupState").equalTo(Expression.string(backupStateToString(BackupState.BACKED_UP))))

    private fun ownedNonTrashedFilesInAlbum(albumId: String): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId()))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))
            .and(Expression.property("albumId").equalTo(Expression.string(albumId)))

    private fun ownedFilesOfAlbum(document: AlbumDocument): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId()))
            .and(Expression.property("albumId").equalTo(Expression.string(document.id)))

    private fun deleteAlbum(album: Album) {
        val vaultType = when (album.kind()) {
            VaultKind.DECOY -> DecoyMode.DECOY
            else -> DecoyMode.REAL
        }
        val timestamps = vaultTimestamps(vaultType)
        val where: Where = database.where(MediaFileDocument::class.java) { ownedFilesOfAlbumModel(album) }
        @Suppress("UNCHECKED_CAST")
        val files = QueryRunner.query(database, where, MediaFileDocument::class.java).firstValue() as List<MediaFileDocument>
        synchronized(database.cblDatabase()) {
            runCatching {
                database.cblDatabase().inBatch {
                    // Files are deleted before their album inside the same batch.
                    files.forEach { database.delete(it.id) }
                    database.delete(album.id)
                }
            }.exceptionOrNull()?.let { AppLogger.error(it, "Failed batch operation") }
        }
        // Timestamps move only when at least one file was removed. An empty album leaves them as
        // they were.
        if (files.isNotEmpty()) {
            timestamps.setLastModified(System.currentTimeMillis())
            // -1 marks a first-modified time that was never set; it is set once and never
            // overwritten here.
            if (timestamps.firstModified() == -1L) {
                timestamps.setFirstModified(System.currentTimeMillis())
            }
        }
    }

    private fun ownedLocalOnlyFiles(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId()))
            .and(Expression.property("backupState").equalTo(Expression.string(backupStateToString(BackupState.LOCAL_ONLY))))

    private fun ownedFilesOfAlbumDocument(document: AlbumDocument): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId()))
            .and(Expression.property("albumId").equalTo(Expression.string(document.id)))

    private fun ownedFilesOfAlbumModel(album: Album): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId()))
            .and(Expression.property("albumId").equalTo(Expression.string(album.id)))

    private fun ownedTrashedFiles(): Expression =
        Expression.property("ownerId").equalTo(Expression.string(currentUserId()))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(true)))

    private fun deleteDocument(id: String) {
        database.delete(id)
    }

    private fun isLegacyMigrated(): Expression =
        Expression.property("isLegacyMigrated").equalTo(Expression.booleanValue(true))

    private fun deleteFiles(vaultType: DecoyMode, files: Collection<MediaFile>): Int {
        val timestamps = vaultTimestamps(vaultType)
        val fileIds = files.map { it.id }
        // Each album's file order is rewritten once. For example, files in albums A, A and B give
        // [A, B].
        val albumIds = files.map { it.albumId }.distinct()
        synchronized(database.cblDatabase()) {
            runCatching {
                database.cblDatabase().inBatch {
                    fileIds.forEach { database.delete(it) }
                    albumIds.forEach { albumId ->
                        val fileOrderId = AlbumStore.DocumentIds.fileOrderDocumentId(albumId, currentUserId())
                        val fileOrder = database.getDocument(fileOrderId, FileOrderDocument::class.java)
                        if (fileOrder != null) {
                            // Subtracting the set removes every occurrence of each deleted id from
                            // the order.
                            database.save(fileOrder.copy(fileIndex = fileOrder.fileIndex - fileIds.toSet()))
                        }
                    }
                }
            }.exceptionOrNull()?.let { AppLogger.error(it, "Failed batch operation") }
        }
        // Unlike deleteAlbum, this runs even when the collection is empty or the batch failed.
        timestamps.setLastModified(System.currentTimeMillis())
        if (timestamps.firstModified() == -1L) {
            timestamps.setFirstModified(System.currentTimeMillis())
        }
        // Listeners are told which albums changed, even if the batch failed.
        albumIdsRelay.accept(files.map { it.albumId }.toSet())
        return files.size
    }

    private fun setAlbumOverrides(list: List<AlbumOverrideDocument>) {
        synchronized(albumOverrides) {
            // Clear and refill happen under one lock, so other writers that lock on the map never
            // see a partial set. Duplicate album ids keep the last entry.
            albumOverrides.clear()
            albumOverrides.putAll(list.associateBy { it.albumId })
        }
    }

    private fun purgeFiles(files: Collection<MediaFile>): Int {
        synchronized(database.cblDatabase()) {
            runCatching {
                database.cblDatabase().inBatch {
                    files.forEach { database.delete(it.id) }
                }
            }.exceptionOrNull()?.let { AppLogger.error(it, "Failed batch operation") }
        }
        // Same notification as deleteFiles, but vault timestamps and file orders are left
        // untouched.
        albumIdsRelay.accept(files.map { it.albumId }.toSet())
        return files.size
    }

    private fun legacyMigratedCondition(): Expression =
        Expression.property("isLegacyMigrated").equalTo(Expression.booleanValue(true))

    /**
     * Throws when the id is not in the given list, rather than returning null.
     */
    private fun albumWithId(albumId: String, albums: List<Album>): Album =
        albums.firstOrNull { it.id == albumId } ?: throw IllegalStateException("No album with id $albumId")

    private fun setFileOrders(list: List<FileOrderDocument>) {
        synchronized(fileOrders) {
            fileOrders.clear()
            // Keyed by document id, not album id, unlike the override map.
            fileOrders.putAll(list.associateBy { it.id })
        }
    }

    /**
     * Unlike ownedLocalOnlyFiles, this does not filter by owner.
     */
    private fun localOnlyFiles(): Expression =
        Expression.property("backupState").equalTo(Expression.string(backupStateToString(BackupState.LOCAL_ONLY)))

    private fun firstItemOrEmpty(result: ListResult<*>): OptionalValue<*> =
        OptionalValue.of(result.items().firstOrNull())

    /**
     * Expects the optional to hold an AlbumDocument; the cast fails for an empty optional or any
     * other type.
     */
    private fun albumFromOptional(optional: OptionalValue<*>): Album =
        toAlbumModel(optional.value() as AlbumDocument, currentUserId(), null)

    private fun deleteLocalOnlyFiles(localOnlyFiles: List<MediaFileDocument>) {
        synchronized(database.cblDatabase()) {
            runCatching {
                database.cblDatabase().inBatch {
                    localOnlyFiles.forEach { database.delete(it.id) }
                }
            }.exceptionOrNull()?.let { AppLogger.error(it, "Failed batch operation") }
        }
    }

    // Republishes all album ids when the folder icon flag is toggled
    private fun onFeatureFlagsChanged(flags: List<String>) {
        // Only a change in the flag's state republishes. Repeated lists with the same state emit
        // nothing.
        val enabled = flags.contains(FeatureFlag.FOLDER_ICON.value)
        if (enabled != active) {
            active = enabled
            // Every known album id is pushed, so each album is reloaded with the new setting.
            albumIdsRelay.accept(albumDocuments.keys)
        }
    }

    private fun requireAlbumWithId(albumId: String, albums: List<Album>): Album =
        albums.firstOrNull { it.id == albumId } ?: throw IllegalStateException("No album with id $albumId")

    /**
     * The error is dropped and treated as an absent value.
     */
    private fun emptyOnError(error: Throwable): OptionalValue<*> = OptionalValue.empty<Any>()

    private fun hasValue(optional: OptionalValue<*>): Boolean = optional.isPresent()

    private fun albumIdsOf(event: MediaFileEvent): Set<String> = setOf(event.mediaFile().albumId)

    /**
     * Trashed files are excluded. Files owned by others are included only when marked shared.
     */
    private fun visibleFilesOfAlbum(document: AlbumDocument): Expression =
        Expression.property("albumId").equalTo(Expression.string(document.id))
            .and(Expression.property("isInTrash").equalTo(Expression.booleanValue(false)))
            .and(
                Expression.property("ownerId").equalTo(Expression.string(currentUserId()))
                    .or(Expression.property("isShared").equalTo(Expression.booleanValue(true)))
            )
}
