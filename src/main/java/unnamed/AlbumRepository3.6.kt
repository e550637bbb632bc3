package unnamed

import android.annotation.SuppressLint
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.couchbase.lite.Expression
import com.couchbase.lite.Ordering
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.AlbumOrderDocument
import com.galtetor.core.rewrite.media.db.AuxiliarySharedStatDocument
import com.galtetor.core.rewrite.media.db.ChatDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.db.VaultAlbumStatDocument
import com.galtetor.core.rewrite.media.db.VaultFileStatDocument
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class AlbumRepository3(
    var vaultType: VaultType,
    val databaseHandle: DatabaseHandle,
    val accountSingle: Single<AccountManifest>,
    /** The current set of user albums */
    val albumsSubject: ChangeNotifier<List<Album2>>,
    /** The current set of user album orders */
    val albumOrders: ChangeNotifier<List<AlbumOrderDocument>>,
    /** Album ids whose albums are reloaded */
    val albumIdsRelay: ChangeNotifier<Set<String>>,
    val albumDocuments: ConcurrentHashMap<String, AlbumDocument>,
    /** Latest album models by id */
    val albumCache: ConcurrentHashMap<String, Album2>
) : AlbumRepository4 {
    var active = false

    companion object

    @VisibleForTesting
    override fun observeVaultAlbumStats(): Observable<List<VaultAlbumStat>> {
        val groupBy = databaseHandle.whereDocuments(VaultAlbumStatDocument::class.java) {
            vaultAlbumStatExpression(this)
        }.groupBy(Expression.property("type"))
        return QueryObservables.observe(databaseHandle, groupBy, VaultAlbumStatDocument::class.java)
            .mapItems(::toVaultAlbumStat)
    }

    override fun setRotation(mediaFile: MediaFile, rotation: Int): Completable {
        // The rotation is applied only when the Completable is subscribed, once per subscription.
        return Completable.fromCallable { applyRotation(this, mediaFile, rotation) }
    }

    override fun setFavorite(mediaFiles: List<MediaFile>, isFavorite: Boolean): Completable {
        return Completable.fromCallable { applyFavorite(this, mediaFiles, isFavorite) }
    }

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
        val handle = databaseHandle
        // Holding the database lock and using one batch makes all album and file changes land
        // together. A failure is only logged and never reaches the caller, so a failed batch looks
        // the same as a successful one.
        synchronized(handle.database()) {
            runCatching {
                handle.database().inBatch {
                    applyChangeBatch(
                        handle, addedAlbums, updatedAlbums, addedFiles, this, updatedFiles, removedFiles,
                        removedAlbums
                    )
                }
            }.exceptionOrNull()?.let { error ->
                AppLog.error(error, "Failed batch operation")
            }
        }
    }

    override fun setAvailableOffline(albumId: String, isAvailableOffline: Boolean): Completable {
        return Completable.fromCallable { applyAvailableOffline(this, albumId, isAvailableOffline) }
    }

    @VisibleForTesting
    override fun observeSharedStats(): Observable<List<SharedStat>> {
        val where = databaseHandle.selectDocuments(AuxiliarySharedStatDocument::class.java)
        return QueryObservables.observe(databaseHandle, where, AuxiliarySharedStatDocument::class.java)
            .mapItems(::toSharedStat)
    }

    fun albumOrderId(vaultType: VaultType): String {
        // Orders are kept apart per vault and per user, in the form
        // .album_order_<vaultKey>_<userId>.
        return ".album_order_${vaultKey(vaultType)}_${currentUserId()}"
    }

    @WorkerThread
    @Synchronized
    override fun markLocalOnly(mediaFileId: String) {
        val document = databaseHandle.getDocument(mediaFileId, MediaFileDocument::class.java)
        if (document != null) {
            // Documents owned by another user are left untouched. A missing document is also a
            // no-op.
            val ownedDocument = if (document.ownerId != currentUserId()) null else document
            if (ownedDocument != null) {
                // Each media entry loses its uploaded and verified flags, so it no longer counts
                // as synced.
                val mediaList = ownedDocument.mediaList.map { media ->
                    media.copy(isUploaded = false, isVerified = false)
                }
                val localDocument = ownedDocument.copy(
                    syncState = storageValue(SyncState.LOCAL_ONLY),
                    mediaList = mediaList
                )
                databaseHandle.saveDocument(localDocument)
                return
            }
        }
    }

    override fun observeChats(albumId: String, fileId: String): Observable<List<ChatEntry>> {
        val orderBy = databaseHandle.whereDocuments(ChatDocument::class.java) {
            chatExpression(fileId, albumId, this)
        }.orderBy(
            Ordering.expression(Expression.property("createdAt")).descending(),
            Ordering.expression(Expression.property("syncedAt")).descending(),
            Ordering.expression(Expression.property("id")).ascending()
        )
        // Members are read once, so chats keep the member map from the moment of subscription.
        // Member changes made later are not picked up.
        return observeMembers(albumId).firstOrError()
            .map { members -> membersById(members) }
            .flatMapObservable { members -> observeChatsWithMembers(this, orderBy, members) }
    }

    override fun observeFileCount(vaultType: VaultType): Observable<Int> {
        val where = databaseHandle.selectIds(MediaFileDocument::class.java) {
            vaultFilesExpression(this, vaultType)
        }
        return QueryObservables.observeCount(where)
    }

    @WorkerThread
    @Synchronized
    override fun isAvailableOffline(albumId: String): Boolean? {
        val document = databaseHandle.findDocument(albumId, AlbumDocument::class.java)
        // Null means no album document exists, which is different from false.
        return document?.isAvailableOffline
    }

    @WorkerThread
    @Synchronized
    override fun getAlbum(albumId: String): Album2? {
        val document = databaseHandle.findDocument(albumId, AlbumDocument::class.java)
        return if (document != null) albumOf(document, currentUserId(), null) else null
    }

    override fun getRootAlbumId(vaultType: VaultType): String {
        return when (vaultType) {
            // Every vault type other than DECOY resolves to the primary root album.
            VaultType.DECOY -> AlbumRepository4.decoyRootAlbumId(currentUserId())
            else -> AlbumRepository4.primaryRootAlbumId(currentUserId())
        }
    }

    override fun loadAlbum(albumId: String): Single<Album2> {
        // This waits for the first album list to be published and takes no later ones.
        return albumsSubject.map { albums -> findAlbum(albumId, albums) }.firstOrError()
    }

    @WorkerThread
    @Synchronized
    override fun updateMediaData(mediaFileId: String, mediaType: MediaType2, mediaHash: String, updatedSize: Long) {
        // Only original media types carry updatable data. Other types are rejected with a warning
        // and nothing is written.
        if (!isOriginalType(mediaType)) {
            AppLog.warn("Cannot update data for $mediaFileId, non-original type: $mediaType")
            return
        }
        // Zero and negative sizes are both rejected.
        if (updatedSize <= 0L) {
            AppLog.warn("Cannot set zero size for $mediaFileId")
            return
        }
        val document = databaseHandle.findDocument(mediaFileId, MediaFileDocument::class.java) ?: return
        var file = mediaFileOf(document, currentUserId(), null) ?: return
        // Only editable files owned by the current user are updated
        if (!file.isEditable || file.ownerId != currentUserId()) {
            return
        }
        val handle = databaseHandle
        // This uses the same lock and batch as applyChanges, so media data writes never interleave
        // with a change batch. Errors are only logged.
        synchronized(handle.database()) {
            runCatching {
                handle.database().inBatch {
                    writeMediaData(handle, file, mediaType, mediaHash, updatedSize)
                }
            }.exceptionOrNull()?.let { error ->
                AppLog.error(error, "Failed batch operation")
            }
        }
    }

    override fun observeStoredAlbum(albumId: String): Observable<Album2> {
        return QueryObservables.observeDocument(databaseHandle, null, albumId, AlbumDocument::class.java)
            .filter { event -> hasDocument(event) }
            .map { event -> albumFromEvent(this, event) }
    }

    override fun countAlbumFiles(albumId: String): Single<Int> {
        val where = databaseHandle.selectIds(MediaFileDocument::class.java) {
            albumFilesExpression(albumId, this)
        }
        return QueryObservables.count(where)
    }

    @SuppressLint("CheckResult")
    override fun start() {
        // This blocks the calling thread until the account is available. The folder icon flag is
        // read once here and later changed only by record list updates.
        val account = accountSingle.blockingGet()
        active = account.hasFeature(AccountFeature.FOLDER_ICON)
        account.observeRecordLists()
            .subscribeOn(Schedulers2.background())
            .subscribeBy(onNext = { records ->
                updateFolderIconState(this, records)
            })

        getAlbumOrders()
            .subscribeOn(Schedulers2.background())
            .subscribe(albumOrders)

        // Albums built from their documents and overrides, cached by id
        val combinedAlbums = Observables.combineLatest(
            getAllAlbums()
                .doOnNext { documents -> cacheAlbumDocuments(this, documents) },
            getAlbumOverrides()
                .doOnNext { documents -> cacheAlbumOverrides(this, documents) },
            getFileOrders()
                .doOnNext { documents -> cacheFileOrders(this, documents) }
        ) { albums, albumOverrides, _ ->
            albums.map { document ->
                val override = albumOverrides.firstOrNull {
                    it.albumId == document.id
                }
                createAlbum(this, document, override).also { album ->
                    synchronized(albumCache) { albumCache[album.id] = album }
                }
            }
        }

        // Any of these four streams can replace the current album list. The filters drop reloads,
        // deletions and leaves that changed nothing.
        Observable.merge(
            combinedAlbums,
            Observable.merge(
                databaseHandle.observeFileChanges().toObservable()
                    .map { event -> albumIdsOf(event) },
                databaseHandle.observeFileChanges().toObservable()
                    .map { event -> fileAlbumIdsOf(event) },
                albumIdsRelay
            ).accumulate(300L, TimeUnit.MILLISECONDS, Schedulers2.background(), { newIdSet() }, { ids, newIds ->
                unionIds(ids, newIds)
            }).map { ids -> reloadAlbums(this, ids) }
                .filter { albums -> hasReloadedAlbums(albums) },
            databaseHandle.observeAlbumChanges().toObservable()
                .filter { event -> isDeletedEvent(event) }
                .map { event -> deletedAlbumIdOf(event) }
                .map { albumId -> albumsAfterDeletion(this, albumId) }
                .filter { albums -> hasRemovedAlbum(albums) },
            databaseHandle.getSharedAlbumChanges().toObservable()
                .map { event -> albumIdOf(event) }
                .map { albumId -> albumsAfterLeaving(this, albumId) }
                .filter { albums -> hasLeftAlbum(albums) }
        ).subscribeOn(Schedulers2.background())
            .subscribe(albumsSubject)

        removeLocalOnlyFiles()

        databaseHandle.getSharedAlbumChanges()
            .e0(::leftAlbumOf)
            .T(::handleAlbumLeaving)
            .subscribeOn(Schedulers2.background())
            .subscribeBy(
                onError = AppLog::error
            )

        databaseHandle.foreignFileIdFlow()
            .subscribeOn(Schedulers2.background())
            .subscribeBy(onNext = ::removeForeignFile)
    }

    override fun validateAlbum(albumId: String): Single<Boolean> {
        return loadAlbum(albumId).flatMap { album -> validateLoadedAlbum(albumId, this, album) }
    }

    override fun renameAlbum(albumId: String, name: String): Single<Album2> {
        return Single.fromCallable { applyAlbumName(this, name, albumId) }
    }

    override fun observeAlbums(vaultType: VaultType): Observable<List<Album2>> {
        val filter = albumFilterFor(vaultType)
        // Nothing is emitted until both albums and orders have emitted at least once.
        return Observable.combineLatest(
            albumsSubject.map { albums -> filterAlbums(filter, albums) },
            albumOrders.map { orders -> vaultOrders(vaultType, orders) },
            BiFunction { albums, orders -> orderAlbums(albums, orders) }
        )
    }

    @VisibleForTesting
    override fun observeVaultFileStats(): Observable<List<VaultFileStat>> {
        val groupBy = databaseHandle.whereDocuments(VaultFileStatDocument::class.java) {
            vaultFileStatExpression(this)
        }.groupBy(Expression.property("vaultType"))
        return QueryObservables.observe(databaseHandle, groupBy, VaultFileStatDocument::class.java)
            .mapItems(::toVaultFileStat)
    }

    override fun loadMediaFile(mediaFileId: String): Single<MediaFile> {
        return Single.fromCallable { findMediaFile(this, mediaFileId) }
    }
}
