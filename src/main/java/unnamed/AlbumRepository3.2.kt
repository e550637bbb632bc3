package unnamed

import android.content.Context
import com.couchbase.lite.Expression
import com.couchbase.lite.OrderBy
import com.couchbase.lite.Where
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.AlbumMemberDocument
import com.galtetor.core.rewrite.media.db.AlbumOrderDocument
import com.galtetor.core.rewrite.media.db.ChatDocument
import com.galtetor.core.rewrite.media.db.FileOrderDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.db.QuotaWatcherStatDocument
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.ObservableSource
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap

class AlbumRepository(
    @JvmField val context: Context,
    @JvmField val database: MediaMetaStore,
    @JvmField val accountSingle: Single<AccountManager2>,
    @JvmField val encryptionManager: DocumentFlagStore,
    @JvmField val clock: TimeKeeper,
    @JvmField val cache: LazyValue<KeySecurityCipherProvider>,
    @JvmField val currentUserKeyValue: LazyValue<Key<String>?>,
    @JvmField val albumDocuments: ConcurrentHashMap<String, AlbumDocument> = ConcurrentHashMap(),
    @JvmField val albumCache: ConcurrentHashMap<String, Album2> = ConcurrentHashMap(),
) : AlbumRepository4 {
    lateinit var vaultType: DecoyMode

    companion object {
        /**
         * Number of rows each paged query in this class loads per page.
         */
        private const val PAGE_SIZE = 80

        @JvmStatic
        fun albumOwnedNotTrashed(
            albumId: String,
            repository: AlbumRepository,
        ): Expression =
            com.couchbase.lite.Expression.property("albumId").equalTo(com.couchbase.lite.Expression.string(albumId))
                .and(com.couchbase.lite.Expression.property("isInTrash").equalTo(com.couchbase.lite.Expression.booleanValue(false)))
                .and(com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId())))

        @JvmStatic
        fun toEntryKeySet(event: ChangeEvent) = setOf(event.entry.key)

        @JvmStatic
        fun observeSortedMediaFiles(
            sortOrder: ImportSortOrder,
            repository: AlbumRepository,
            orderBy: OrderBy,
            fileOrderDocumentOptional: OptionalValue<FileOrderDocument>,
        ): ObservableSource<*> =
            BatchedQueryResults.mapItems(
                if (sortOrder == ImportSortOrder.BY_CUSTOM_FILE_ORDER && fileOrderDocumentOptional.isPresent() &&
                    !fileOrderDocumentOptional.get().fileIndex.isEmpty()
                ) {
                    // Results arrive in the order of fileIndex, with orderBy also passed to the
                    // query.
                    DocumentQueries.observeInFileOrder(
                        repository.database,
                        orderBy,
                        MediaFileDocument::class.java,
                        fileOrderDocumentOptional.get().fileIndex,
                        PAGE_SIZE,
                    )
                } else {
                    DocumentQueries.observeSorted(repository.database, orderBy, MediaFileDocument::class.java, PAGE_SIZE)
                },
            ) { document: MediaFileDocument -> toMediaFileForOwner(repository, document) }

        @JvmStatic
        fun notInAlbumsFilter(
            repository: AlbumRepository,
            albumIds: Array<Expression>,
        ): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .and(com.couchbase.lite.Expression.property("isInTrash").equalTo(com.couchbase.lite.Expression.booleanValue(false)))
                .and(
                    com.couchbase.lite.Expression.not(
                        com.couchbase.lite.Expression.property("albumId").`in`(*albumIds),
                    ),
                )

        @JvmStatic
        fun ownerMatches(repository: AlbumRepository): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))

        @JvmStatic
        fun toMediaFileForOwner(
            repository: AlbumRepository,
            mediaFileDocument: MediaFileDocument,
        ): MediaFile = MediaMappers.toMediaFile(mediaFileDocument, repository.getCurrentUserId(), null)

        @JvmStatic
        fun ownerMatchesOnly(repository: AlbumRepository): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))

        /**
         * LinkedHashSet keeps insertion order when sets are merged through mergeKeySets.
         */
        @JvmStatic
        fun createKeySet(): MutableSet<Any?> = LinkedHashSet()

        /**
         * first() throws NoSuchElementException on an empty list, so callers must pass at least
         * one document. Any documents after the first are ignored.
         */
        @JvmStatic
        fun toQuotaWatcherStat(documents: List<QuotaWatcherStatDocument>): QuotaWatcherStat =
            QuotaWatcherStatMappers.toQuotaWatcherStat(documents.first())

        @JvmStatic
        fun ownerMatchesAll(repository: AlbumRepository): Expression = ownerMatches(repository)

        @JvmStatic
        fun mergeKeySets(
            set: MutableSet<Any?>,
            set1: Set<Any?>,
        ): MutableSet<Any?> {
            // Mutates and returns the first set rather than making a new one. Duplicates are
            // dropped, and a LinkedHashSet from createKeySet keeps first-seen order.
            set.addAll(set1)
            return set
        }

        @JvmStatic
        fun albumVisibleToOwnerOrShared(
            albumId: String,
            repository: AlbumRepository,
        ): Expression =
            com.couchbase.lite.Expression.property("albumId").equalTo(com.couchbase.lite.Expression.string(albumId))
                .and(com.couchbase.lite.Expression.property("isInTrash").equalTo(com.couchbase.lite.Expression.booleanValue(false)))
                .and(
                    com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                        .or(com.couchbase.lite.Expression.property("isShared").equalTo(com.couchbase.lite.Expression.booleanValue(true))),
                )

        // Falls back to the owner's file order when no custom order is present.
        @JvmStatic
        fun preferCustomOrder(
            customOrderOptional: OptionalValue<FileOrderDocument>,
            ownerOrderOptional: OptionalValue<FileOrderDocument>,
        ): OptionalValue<FileOrderDocument> = customOrderOptional.or(ownerOrderOptional)

        @JvmStatic
        fun ownerNonDecoyFilter(repository: AlbumRepository): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .and(com.couchbase.lite.Expression.property("vaultType").isNot(com.couchbase.lite.Expression.string("decoy")))

        /**
         * A shared document matches whatever its ownerId is.
         */
        @JvmStatic
        fun ownerOrSharedFilter(repository: AlbumRepository): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .or(com.couchbase.lite.Expression.property("isShared").equalTo(com.couchbase.lite.Expression.booleanValue(true)))

        @JvmStatic
        fun ownerNonDecoyFiles(repository: AlbumRepository): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .and(com.couchbase.lite.Expression.property("type").isNot(com.couchbase.lite.Expression.string("decoy")))

        @JvmStatic
        fun hasAnyItem(items: List<*>): Boolean = !items.isEmpty()

        @JvmStatic
        fun observeSortedMediaFileDocuments(
            sortOrder: ImportSortOrder,
            repository: AlbumRepository,
            orderBy: OrderBy,
            fileOrderDocumentOptional: OptionalValue<FileOrderDocument>,
        ): ObservableSource<*> {
            if (sortOrder == ImportSortOrder.BY_CUSTOM_FILE_ORDER && fileOrderDocumentOptional.isPresent() &&
                !fileOrderDocumentOptional.get().fileIndex.isEmpty()
            ) {
                return DocumentQueries.observeInFileOrder(
                    repository.database,
                    orderBy,
                    MediaFileDocument::class.java,
                    fileOrderDocumentOptional.get().fileIndex,
                    PAGE_SIZE,
                )
            }
            return DocumentQueries.observeSorted(repository.database, orderBy, MediaFileDocument::class.java, PAGE_SIZE)
        }

        @JvmStatic
        fun ownerPhotoMediaFilter(repository: AlbumRepository): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .and(com.couchbase.lite.Expression.property("vaultType").isNot(com.couchbase.lite.Expression.string("decoy")))
                .and(
                    com.couchbase.lite.Expression.property("type").equalTo(com.couchbase.lite.Expression.string("photo"))
                        .or(com.couchbase.lite.Expression.property("type").equalTo(com.couchbase.lite.Expression.string("livePhoto")))
                        .or(com.couchbase.lite.Expression.property("type").equalTo(com.couchbase.lite.Expression.string("gif"))),
                )

        @JvmStatic
        fun ownerOrSharedAny(repository: AlbumRepository): Expression = ownerOrSharedFilter(repository)

        @JvmStatic
        fun ownerVideoFilter(repository: AlbumRepository): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .and(com.couchbase.lite.Expression.property("vaultType").isNot(com.couchbase.lite.Expression.string("decoy")))
                .and(com.couchbase.lite.Expression.property("type").equalTo(com.couchbase.lite.Expression.string("video")))

        @JvmStatic
        fun legacyMigratedFilter(): Expression =
            com.couchbase.lite.Expression.property("isLegacyMigrated").equalTo(com.couchbase.lite.Expression.booleanValue(true))

        @JvmStatic
        fun isDeletedEvent(event: AlbumEvent): Boolean = event.type == ChangeType2.DELETED

        /**
         * Unlike albumOwnedNotTrashed, this also matches files in trash.
         */
        @JvmStatic
        fun albumOwnedFilter(
            albumId: String,
            repository: AlbumRepository,
        ): Expression =
            com.couchbase.lite.Expression.property("albumId").equalTo(com.couchbase.lite.Expression.string(albumId))
                .and(com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId())))

        @JvmStatic
        fun ownerPdfFilter(repository: AlbumRepository): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .and(com.couchbase.lite.Expression.property("vaultType").isNot(com.couchbase.lite.Expression.string("decoy")))
                .and(com.couchbase.lite.Expression.property("type").equalTo(com.couchbase.lite.Expression.string("pdf")))

        @JvmStatic
        fun legacyMigratedCheck(): Expression = legacyMigratedFilter()

        @JvmStatic
        fun albumVisibleToOwnerOrSharedFiles(
            albumId: String,
            repository: AlbumRepository,
        ): Expression = albumVisibleToOwnerOrShared(albumId, repository)

        @JvmStatic
        fun ownerFavoriteFilter(repository: AlbumRepository): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .and(com.couchbase.lite.Expression.property("vaultType").isNot(com.couchbase.lite.Expression.string("decoy")))
                .and(com.couchbase.lite.Expression.property("isFavorite").equalTo(com.couchbase.lite.Expression.booleanValue(true)))

        @JvmStatic
        fun ownerOrSharedAll(repository: AlbumRepository): Expression = ownerOrSharedFilter(repository)

        @JvmStatic
        fun deletedAlbumId(deletedAlbumEvent: AlbumEvent): String = deletedAlbumEvent.album.id

        /**
         * Requires an exact BACKED_UP state, so files in any other state are left out, as are
         * trashed ones.
         */
        @JvmStatic
        fun backedUpAlbumFilter(
            repository: AlbumRepository,
            albumId: String,
        ): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .and(com.couchbase.lite.Expression.property("albumId").equalTo(com.couchbase.lite.Expression.string(albumId)))
                .and(
                    com.couchbase.lite.Expression.property("backupState")
                        .equalTo(com.couchbase.lite.Expression.string(MediaMappers.backupStateName(BackupState.BACKED_UP))),
                )
                .and(com.couchbase.lite.Expression.property("isInTrash").equalTo(com.couchbase.lite.Expression.booleanValue(false)))

        @JvmStatic
        fun customOrderFilter(repository: AlbumRepository): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .and(com.couchbase.lite.Expression.property("type").isNot(com.couchbase.lite.Expression.string("decoy")))
                .and(com.couchbase.lite.Expression.property("fileSortMode").equalTo(com.couchbase.lite.Expression.string("byCustomFileOrder")))

        @JvmStatic
        fun mapMediaFile(
            repository: AlbumRepository,
            mediaFileDocument: MediaFileDocument,
        ): MediaFile = MediaMappers.toMediaFile(mediaFileDocument, repository.getCurrentUserId(), null)

        /**
         * Counterpart of backedUpAlbumFilter that matches only LOCAL_ONLY files in the album and
         * leaves out trashed ones.
         */
        @JvmStatic
        fun localOnlyAlbumFilter(
            repository: AlbumRepository,
            albumId: String,
        ): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .and(com.couchbase.lite.Expression.property("albumId").equalTo(com.couchbase.lite.Expression.string(albumId)))
                .and(
                    com.couchbase.lite.Expression.property("backupState")
                        .equalTo(com.couchbase.lite.Expression.string(MediaMappers.backupStateName(BackupState.LOCAL_ONLY))),
                )
                .and(com.couchbase.lite.Expression.property("isInTrash").equalTo(com.couchbase.lite.Expression.booleanValue(false)))

        /**
         * No owner or trash condition; every shared entry of the album matches.
         */
        @JvmStatic
        fun sharedAlbumFilter(albumId: String): Expression =
            com.couchbase.lite.Expression.property("albumId").equalTo(com.couchbase.lite.Expression.string(albumId))
                .and(com.couchbase.lite.Expression.property("isShared").equalTo(com.couchbase.lite.Expression.booleanValue(true)))

        @JvmStatic
        fun resolveCurrentUserId(repository: AlbumRepository): String =
            AccountPolicy.accountUserId(repository.context, repository.accountSingle)

        // Drops the deleted album from both caches and returns the remaining cached albums.
        @JvmStatic
        fun removeDeletedAlbum(
            repository: AlbumRepository,
            deletedAlbumId: String,
        ): List<Album2> {
            val albums = ArrayList<Album2>()
            // Each cache is locked on its own and never both at once. Between the two blocks the
            // album can still be in albumCache after it has left albumDocuments.
            synchronized(repository.albumDocuments) {
                repository.albumDocuments.remove(deletedAlbumId)
            }
            synchronized(repository.albumCache) {
                repository.albumCache.remove(deletedAlbumId)
                // Values are copied while albumCache is still locked. The returned list is then a
                // snapshot taken after the removal and is not affected by later cache changes.
                albums.addAll(repository.albumCache.values)
            }
            // Sorted by sortKey, since ConcurrentHashMap values come in no defined order.
            return albums.sortedBy { it.sortKey }
        }

        @JvmStatic
        fun albumSharedFilter(albumId: String): Expression =
            com.couchbase.lite.Expression.property("albumId").equalTo(com.couchbase.lite.Expression.string(albumId))
                .and(com.couchbase.lite.Expression.property("isShared").equalTo(com.couchbase.lite.Expression.booleanValue(true)))

        @JvmStatic
        fun saveChatMessage(
            repository: AlbumRepository,
            ownerId: String?,
            text: String,
            albumId: String,
            replyToId: String?,
            attachmentType: ChatAttachmentType?,
        ): String {
            // One clock reading supplies creationDate, so the stored date is the time of the save
            // call.
            val now = repository.clock.now()
            val document =
                ChatDocument(
                    id = DocumentStore.newId(),
                    ownerId = ownerId ?: repository.getCurrentUserId(),
                    type = ChatMappers.chatTypeName(ChatType.MESSAGE),
                    text = text,
                    isSent = true,
                    albumId = albumId,
                    creationDate = DocumentStore.formatDate(now),
                    replyToId = replyToId,
                    attachmentType = attachmentType?.let { ChatMappers.attachmentTypeName(it) },
                )
            repository.database.save(document)
            // Returns the generated id so the caller can refer to the new message.
            return document.id
        }

        @JvmStatic
        fun filterAlbumsByType(
            albumType: AlbumType,
            albums: List<Album2>,
        ): List<Album2> = albums.filter { it.type == albumType }

        @JvmStatic
        fun toAlbumMember(document: AlbumMemberDocument): AlbumMember = AlbumMemberMappers.toAlbumMember(document)

        // Removes the member's files, chats and membership document from the album in one batch.
        @JvmStatic
        fun deleteMemberContent(
            repository: AlbumRepository,
            albumId: String,
            member: AlbumMember,
        ) {
            // Files and chats are matched by the member's ownerId, not the current user's. Only
            // this member's content in this album is selected.
            val mediaFilesWhere: Where =
                repository.database.buildWhere(MediaFileDocument::class.java) { memberAlbumFilter(member, albumId) }
            // Queries run before the lock is taken. Only documents found here are deleted; ones
            // written afterwards stay.
            val mediaFiles: List<MediaFileDocument> =
                DocumentQueries.queryWhere(repository.database, mediaFilesWhere, MediaFileDocument::class.java).results
            val chatsWhere: Where =
                repository.database.buildWhere(ChatDocument::class.java) { memberAlbumFilterAlt(member, albumId) }
            val chats: List<ChatDocument> =
                DocumentQueries.queryWhere(repository.database, chatsWhere, ChatDocument::class.java).results
            // The membership document id is derived from the album and member ids, so no query is
            // needed for it.
            val memberDocumentId = AlbumRepository4.albumMemberDocumentId(albumId, member.ownerId)
            val memberDocument = repository.database.getDocument(memberDocumentId, AlbumMemberDocument::class.java)
            val store: DocumentStore = repository.database
            // Locking store.db serialises this batch with other code that locks the same object.
            synchronized(store.db) {
                // A failure is logged and not rethrown, so the caller gets no sign that the
                // deletion did not complete.
                runCatching {
                    store.db.inBatch {
                        mediaFiles.forEach { store.delete(it) }
                        chats.forEach { store.delete(it) }
                        // The membership document may be absent, in which case only files and
                        // chats are deleted.
                        memberDocument?.let { store.delete(it) }
                    }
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
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(member.ownerId))
                .and(com.couchbase.lite.Expression.property("albumId").equalTo(com.couchbase.lite.Expression.string(albumId)))

        /**
         * Any state other than LOCAL_ONLY counts here, not just BACKED_UP. There is no trash
         * condition.
         */
        @JvmStatic
        fun ownerBackedUpFilter(repository: AlbumRepository): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(repository.getCurrentUserId()))
                .and(
                    com.couchbase.lite.Expression.property("backupState")
                        .notEqualTo(com.couchbase.lite.Expression.string(MediaMappers.backupStateName(BackupState.LOCAL_ONLY))),
                )

        @JvmStatic
        fun memberAlbumFilterAlt(
            member: AlbumMember,
            albumId: String,
        ): Expression =
            com.couchbase.lite.Expression.property("ownerId").equalTo(com.couchbase.lite.Expression.string(member.ownerId))
                .and(com.couchbase.lite.Expression.property("albumId").equalTo(com.couchbase.lite.Expression.string(albumId)))

        @JvmStatic
        fun itemId(event: ItemEvent): String = event.item.id

        @JvmStatic
        fun mapAlbumMediaFile(
            repository: AlbumRepository,
            mediaFileDocument: MediaFileDocument,
        ): MediaFile = MediaMappers.toMediaFile(mediaFileDocument, repository.getCurrentUserId(), null)

        @JvmStatic
        fun filterSortingByVaultType(
            vaultType: DecoyMode,
            albumSorting: List<AlbumOrderDocument>,
        ): List<AlbumOrderDocument> = albumSorting.filter { it.vaultType == MediaMappers.vaultTypeName(vaultType) }
    }
}
