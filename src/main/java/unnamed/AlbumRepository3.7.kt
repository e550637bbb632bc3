package unnamed

import androidx.annotation.WorkerThread
import com.couchbase.lite.Expression
import com.couchbase.lite.Ordering
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.AlbumOrderDocument
import com.galtetor.core.rewrite.media.db.AlbumOverrideDocument
import com.galtetor.core.rewrite.media.db.FileOrderDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.db.MediaFileOverrideDocument
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.ConcurrentHashMap

class AlbumRepository3(
    override var vaultType: DecoyMode
) : AlbumRepository4 {

    val database = DocumentStore()
    val clock: TimeKeeper = TimeKeeper()
    val cache: LazyValue = LazyValue()
    val currentUserKeyValue: LazyValue = LazyValue()
    val albumOrders: Relay<List<AlbumOrderDocument>> = Relay()
    val albumIdsRelay: Relay<Set<String>> = Relay()
    val albumDocuments = ConcurrentHashMap<String, AlbumDocument>()
    val albumOverrides = ConcurrentHashMap<String, AlbumOverrideDocument>()
    val fileOrders = ConcurrentHashMap<String, FileOrderDocument>()
    val albumCache = ConcurrentHashMap<String, Album2>()
    private var active: Boolean = false

    /**
     * The cast throws if the cached value is not a String.
     */
    override fun getCurrentUserId(): String = cache.value as String

    fun getCurrentUserKey(): String = currentUserKeyValue.value as String

    override fun postChatMessage(
        chatMessage: String,
        albumId: String,
        targetId: String?,
        targetType: ItemKind?,
        ownerId: String?
    ): Single<String> {
        // A targetId needs a known targetType. A null targetId skips this check and posts to the
        // album itself. The failure comes back as an error Single, so nothing is created.
        if (targetId != null && (targetType == null || targetType == ItemKind.UNKNOWN)) {
            return Single.error(IllegalStateException("Cannot post chat message to unknown target type"))
        }
        return Single.fromCallable {
            createChatMessage(this, ownerId, albumId, chatMessage, targetId, targetType)
        }
    }

    override fun deleteAlbum(album: Album2): Completable {
        return Completable.fromAction {
            removeAlbum(album, this)
        }
    }

    override fun observeFilesById(
        mediaFileIds: List<String>,
        sortOrder: ImportSortOrder
    ): Observable<List<MediaFile>> {
        // Returns one empty list without querying, so the stream never updates for an empty id
        // list.
        if (mediaFileIds.isEmpty()) {
            return Observable.just(emptyList())
        }
        // The id-ascending tiebreak gives files with equal timestamps a stable order across
        // emissions.
        val sort = when (sortOrder) {
            ImportSortOrder.BY_IMPORTED_AT -> arrayOf(
                Ordering.expression(Expression.property("importedAt")).descending(),
                Ordering.expression(Expression.property("id")).ascending()
            )

            ImportSortOrder.BY_CREATED_ON_DEVICE -> arrayOf(
                Ordering.expression(Expression.property("createdAtOnDevice")).descending(),
                Ordering.expression(Expression.property("id")).ascending()
            )

            // Custom file order sorts the same way as BY_IMPORTED_AT here.
            ImportSortOrder.BY_CUSTOM_FILE_ORDER -> arrayOf(
                Ordering.expression(Expression.property("importedAt")).descending(),
                Ordering.expression(Expression.property("id")).ascending()
            )
        }
        val expressions = mediaFileIds.map { Expression.string(it) }.toTypedArray()
        val by = database.queryTypedDocuments(MediaFileDocument::class.java) {
            // Files with a deletion time are left out of the results.
            Expression.property(MediaFileDocument.PROPERTY_TYPE).equalTo(Expression.string(Document.TYPE_MEDIA_FILE))
                .and(Expression.property(MediaFileDocument.PROPERTY_DELETION_TIME).isNullOrMissing)
                .and(Expression.property(MediaFileDocument.PROPERTY_ID).`in`(*expressions))
        }.orderBy(*sort)
        return QueryRx.observeList(database, by, MediaFileDocument::class.java).mapListObservable {
            it.toMediaFile(getCurrentUserId(), null)
        }
    }

    override fun getAlbumStats(albumId: String): Observable<AlbumMediaStats> {
        val total = database.countDocuments(MediaFileDocument::class.java) {
            Expression.property(MediaFileDocument.PROPERTY_ALBUM_ID).equalTo(Expression.string(albumId))
                .and(Expression.property(MediaFileDocument.PROPERTY_TYPE).equalTo(Expression.string(Document.TYPE_MEDIA_FILE)))
        }
        val totalImages = database.countDocuments(MediaFileDocument::class.java) {
            Expression.property(MediaFileDocument.PROPERTY_ALBUM_ID).equalTo(Expression.string(albumId))
                .and(Expression.property(MediaFileDocument.PROPERTY_TYPE).equalTo(Expression.string(Document.TYPE_MEDIA_FILE)))
                .and(Expression.property(MediaFileDocument.PROPERTY_MIME_TYPE).`is`(Expression.string("image/%")))
        }
        // Emits only after both counts have emitted once, then again whenever either count
        // changes.
        return Observables.combineLatest(
            QueryRx.countObservable(total),
            QueryRx.countObservable(totalImages)
        ) { fileCount, imageCount ->
            AlbumMediaStats(fileCount, imageCount)
        }
    }

    override fun clearAlbumFiles(albumId: String): Completable {
        return Completable.fromCallable {
            clearAlbumFileData(this, albumId)
        }
    }

    @WorkerThread
    @Synchronized
    override fun getAllMediaFiles(): Single<List<MediaFile>> {
        val by = database.queryWorkerDocuments(MediaFileDocument::class.java) {
            Expression.property(MediaFileDocument.PROPERTY_TYPE).equalTo(Expression.string(Document.TYPE_MEDIA_FILE))
        }.orderBy(
            Ordering.expression(Expression.property("importedAt")).ascending()
        )
        return QueryRx.fetchListSingle(database, by, MediaFileDocument::class.java).mapListSingle {
            it.toMediaFile(getCurrentUserId(), null)
        }
    }

    @WorkerThread
    @Synchronized
    override fun markUnverifiedMedia(
        mediaFileId: String,
        unverifiedMedia: List<MediaType2>
    ) {
        val store: CouchbaseStore = database
        // Holding the database handle's lock keeps this batch from interleaving with the other
        // batches in this class that lock the same handle.
        synchronized(store.couchbase()) {
            // Batch failures are logged and not rethrown.
            runCatching {
                store.couchbase().inBatch {
                    // If the document is missing, the batch ends without saving anything.
                    val item = database.classGet(mediaFileId, MediaFileDocument::class.java) ?: return@inBatch
                    val fileDefinition = item.fileDefinition
                    // checksum.media is matched to fileDefinition.media by index. For example,
                    // with media [a, b, c], checksums [x, y, z] and unverified [b], the result is
                    // [x, "", z]. If media is shorter than checksum.media, the index fails, and
                    // runCatching logs the error without saving.
                    val newChecksums = fileDefinition.checksum.copy(
                        media = fileDefinition.checksum.media.mapIndexed { index, checksum ->
                            if (unverifiedMedia.any { it.fileMediaId == fileDefinition.media[index].fileMediaId }) "" else checksum
                        }
                    )
                    store.save(item.copy(fileDefinition = fileDefinition.copy(checksum = newChecksums)))
                }
            }.exceptionOrNull()?.let { AppLogger.error(it, "Failed batch operation") }
        }
    }

    /**
     * Rewrites ownerKey on every album and album override to the current user key. blockingGet
     * blocks the calling thread. The two batches are independent, so a failure in the first still
     * lets the second run.
     */
    private fun syncAlbums(): Unit {
        val albumsWhere = database.queryTypedDocuments(AlbumDocument::class.java) {
            Expression.property(AlbumDocument.PROPERTY_TYPE).equalTo(Expression.string(Document.TYPE_ALBUM))
        }
        val albums = QueryRx.fetchListSingle(database, albumsWhere, AlbumDocument::class.java).blockingGet()
        val store: CouchbaseStore = database
        synchronized(store.couchbase()) {
            runCatching {
                store.couchbase().inBatch {
                    val listDocs = albums.filter {
                        it.ownerKey != getCurrentUserKey()
                    }
                    listDocs.forEach {
                        store.save(it.copy(ownerKey = getCurrentUserKey()))
                    }
                }
            }.exceptionOrNull()?.let { AppLogger.error(it, "Failed batch operation") }
        }
        val overridesWhere = database.queryTypedDocuments(AlbumOverrideDocument::class.java) {
            Expression.property(AlbumOverrideDocument.PROPERTY_TYPE)
                .equalTo(Expression.string(Document.TYPE_ALBUM_OVERRIDE))
        }
        val albumOverrides = QueryRx.fetchListSingle(database, overridesWhere, AlbumOverrideDocument::class.java).blockingGet()
        val overrideStore: CouchbaseStore = database
        synchronized(overrideStore.couchbase()) {
            runCatching {
                overrideStore.couchbase().inBatch {
                    val listDocs = albumOverrides.filter {
                        it.ownerKey != getCurrentUserKey()
                    }
                    listDocs.forEach {
                        overrideStore.save(it.copy(ownerKey = getCurrentUserKey()))
                    }
                }
            }.exceptionOrNull()?.let { AppLogger.error(it, "Failed batch operation") }
        }
    }

    /**
     * Moves the given files into album. Albums whose file cover is one of those files lose their
     * stored cover. Only albums present in albumDocuments are saved.
     */
    private fun refreshAlbumFiles(
        mediaFiles: Collection<MediaFile>,
        album: Album2
    ): Album2 {
        val mediaIds = mediaFiles.map { it.id }.toSet()
        // The albums are copied under the cache lock, so the batch below works on a fixed list.
        val coverAlbums: List<Album2> = synchronized(albumCache) {
            albumCache.values.filter {
                val cover = it.cover
                cover != null && cover.type == ImageDisplayMode.FILE && cover.mediaFile?.id?.let { id -> mediaIds.contains(id) } == true
            }
        }
        val store: CouchbaseStore = database
        synchronized(store.couchbase()) {
            runCatching {
                store.couchbase().inBatch {
                    coverAlbums.forEach { coverAlbum ->
                        albumDocuments[coverAlbum.id]?.let { store.save(it.copy(cover = null)) }
                    }
                    mediaFiles.forEach { mediaFile ->
                        database.classGet(mediaFile.id, MediaFileDocument::class.java)?.let {
                            store.save(it.copy(albumId = album.id))
                        }
                    }
                }
            }.exceptionOrNull()?.let { AppLogger.error(it, "Failed batch operation") }
        }
        // This set holds the source albums, the albums that lost their cover and the target album.
        // It is published even if the batch failed.
        val changedAlbumIds = mediaFiles.map { it.albumId }.toMutableSet().apply {
            addAll(coverAlbums.map { it.id })
            add(album.id)
        }
        albumIdsRelay.accept(changedAlbumIds)
        return album
    }

    /**
     * Cached albums outside idsToRequery are kept as they are. An album is rebuilt when its id, or
     * the id of its cover file, is in the set. The result is sorted by album id.
     */
    private fun requeryAlbums(idsToRequery: Set<String>): List<Album2> {
        val result = LinkedHashMap<String, Album2>()
        albumCache.values.filterNot {
            it.id in idsToRequery
        }.associateBy { it.id }.let { result += it }
        val fileAlbums = albumCache.values.filter {
            (it.cover?.mediaFile?.id ?: "") in idsToRequery
        }.map { it.id }
        val missingAlbumIds =
            albumDocuments.filterKeys {
                it in idsToRequery || it in fileAlbums
            }
        val mergedAlbums = synchronized(albumCache) {
            missingAlbumIds.map { (id, album) ->
                val overrides = albumOverrides[id]
                val titleKey = AlbumRepository4.fileOrderId(id, album.ownerId)
                val orderKey = if (album.isShared && album.ownerId != getCurrentUserId()) {
                    val newTitleKey = AlbumRepository4.fileOrderId(id, getCurrentUserId())
                    fileOrders[newTitleKey] ?: fileOrders[titleKey]
                } else {
                    fileOrders[titleKey]
                }
                val newAlbums = buildAlbum(album, overrides)
                synchronized(albumDocuments) {
                    // An album is re-cached only if its document is still present. Its document is
                    // then replaced by one built from the new model.
                    albumDocuments.remove(newAlbums.id)?.let {
                        synchronized(albumCache) {
                            albumCache[newAlbums.id] = newAlbums
                        }
                        albumDocuments[newAlbums.id] = newAlbums.toAlbumDocument()
                    }
                }
                newAlbums
            }.associateBy {
                it.id
            }
        }
        result += mergedAlbums
        return result.values.sortedWith(compareBy { it.id })
    }

    /**
     * The document map is replaced as a whole. Cached albums whose ids are gone are evicted. Those
     * that remain keep their old model until they are requeried.
     */
    private fun replaceAlbumDocuments(list: List<AlbumDocument>) {
        synchronized(albumDocuments) {
            albumDocuments.clear()
            albumDocuments.putAll(list.associateBy { it.id })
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
     * If no pair remains, the cover is taken from getAlbumMedia.
     */
    @WorkerThread
    fun buildAlbum(albumDocument: AlbumDocument, albumOverride: AlbumOverrideDocument?): Album2 {
        val album = albumDocument.toAlbumModel(
            getCurrentUserId(),
            albumOverride
        )
        // A "none" override cover clears the album cover.
        val (type, id) = if (albumOverride?.cover?.first == "none") {
            null
        } else if (albumOverride != null) {
            albumOverride.cover ?: albumDocument.cover
        } else {
            albumDocument.cover
        } ?: run {
            val mediaFile = getAlbumMedia(albumDocument, albumOverride)
            album.cover = AlbumCover(ImageDisplayMode.FILE, null, mediaFile)
            return album
        }
        // When the repository is not active, stored covers are ignored and the cover is always
        // derived.
        if (active) {
            // Any type other than "file" or "icon" leaves the cover set by toAlbumModel.
            when (type) {
                "file" -> {
                    val mediaFile = runCatching {
                        database.classGet(id, MediaFileDocument::class.java)?.let {
                            // A cover file that now belongs to another album is not used. The
                            // cover falls back to getAlbumMedia.
                            if (it.albumId != albumDocument.id) {
                                return@let null
                            }
                            // Files owned by another user are shown with the current user's
                            // per-file override, if one exists.
                            val userOverride = if (it.ownerId != getCurrentUserId()) {
                                database.classGet(
                                    AlbumRepository4.mediaFileOverrideId(it.albumId, it.id, album.mediaList),
                                    MediaFileOverrideDocument::class.java
                                )
                            } else {
                                null
                            }
                            it.toMediaFile(getCurrentUserId(), userOverride)
                        }
                    }.getOrNull() ?: getAlbumMedia(albumDocument, albumOverride)
                    album.cover = AlbumCover(ImageDisplayMode.FILE, id, mediaFile)
                }

                "icon" -> {
                    val icon = AlbumCover(ImageDisplayMode.ICON, id, null)
                    album.cover = icon
                }
            }
        } else {
            val mediaFile = getAlbumMedia(albumDocument, albumOverride)
            album.cover = AlbumCover(ImageDisplayMode.FILE, null, mediaFile)
        }
        return album
    }

    companion object
}
