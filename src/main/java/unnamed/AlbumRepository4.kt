/*
 * Declares the contract for a store of albums, their members, chats and media files, split per
 * vault by a DecoyMode argument. Reads come back as RxJava Observables or Flowables for live
 * updates and as Singles for one-shot results. Writes mostly return Completables. Some updates
 * return nothing, so callers get no completion or error signal from them. The companion object
 * builds the string keys for albums, files, members, file orders and each vault's dot-prefixed
 * main folder, all by joining ids with underscores.
 */
package unnamed

import androidx.annotation.VisibleForTesting

import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.model.MediaFile

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

interface AlbumRepository4 {
	val currentUserId: String
	val vaultType2: DecoyMode

	fun getVaultId(vaultType: DecoyMode): String
	fun start()

	fun observeAlbumCount(vaultType: DecoyMode): Observable<Int>
	fun getAlbumStore(vaultType: DecoyMode): TrashPreferences
	fun observeAlbums(vaultType: DecoyMode): Observable<List<Album2>>
	fun observeVaultAlbums(vaultType: DecoyMode): Observable<List<Album2>>
	val allAlbums: Single<List<Album2>>
	/**
	 * This is a synchronous lookup in which null is the only declared not-found signal, whereas
	 * getAlbum wraps the same kind of lookup in a Single.
	 */
	fun findAlbum(albumId: String): Album2?
	fun getAlbum(albumId: String): Single<Album2>
	fun observeAlbum(albumId: String): Observable<Album2>
	fun observeAlbumUpdates(albumId: String): Observable<Album2>
	/**
	 * The nullable result lets an implementation report a third outcome besides locked and
	 * unlocked.
	 */
	fun isAlbumLocked(albumId: String): Boolean?
	fun hasSpecialAlbum(specialAlbum: FolderType, vaultType: DecoyMode): Boolean
	fun createAlbum(name: String, vaultType: DecoyMode): Single<Album2>
	/**
	 * Unlike createAlbum, the caller supplies the album id here, and no vault type is passed.
	 */
	fun createNamedAlbum(albumId: String, name: String): Single<Album2>
	fun joinAlbum(joinResponse: ErrorCodeSets.JoinResponse, name: String): Completable
	fun deleteAlbum(album: Album2): Completable
	fun renameAlbum(albumId: String, name: String): Completable
	fun renameAlbumWithMode(albumId: String, collaborationMode: CollaborationState?, name: String): Completable
	/** Saves the user's order of the vault's albums. */
	fun updateAlbumOrder(albums: List<Album2>, vaultType: DecoyMode): Completable
	fun setChatMode(albumId: String, chatMode: ChatMode?): Completable
	fun setCollaborationMode(albumId: String, collaborationMode: CollaborationState?): Completable
	fun observeAlbumMembers(albumId: String): Observable<List<AlbumMember>>
	fun getMemberCount(albumId: String): Single<Int>
	fun observeMemberIds(albumId: String): Observable<Set<String>>
	fun observeMemberCount(albumId: String): Observable<Int>
	fun hasAlbumAccess(albumId: String): Single<Boolean>
	fun observeSyncState(): Observable<MediaStats>
	fun observeSyncing(): Observable<Boolean>
	fun setAvailableOffline(albumId: String, isAvailableOffline: Boolean): Completable
	fun syncAlbums(): Completable

	fun isAlbumDeletable(album: Album2): Boolean
	fun deleteAllAlbums(): Completable
	/**
	 * This returns Unit rather than a Completable, so callers cannot chain on its completion as
	 * they can with deleteAllAlbums.
	 */
	fun clearVault(vaultType: DecoyMode)
	fun clearAlbumFiles(albumId: String): Completable
	fun removeAlbum(albumId: String): Completable
	fun resetCache()
	val chatList: Single<List<MediaFileHeader>>
	val vaultSettings: Single<MediaTotals>
	val albumStats: Single<QuotaStat>

	@VisibleForTesting
	fun observeAlbumChanges(): Observable<VaultCommentStat>

	@VisibleForTesting
	fun observeVaultItems(): Observable<List<AlbumStats>>

	@VisibleForTesting
	fun observeAlbumInvites(): Observable<List<VaultFileCounts>>

	@VisibleForTesting
	fun observeAlbumSummaries(): Observable<List<CustomOrderStat>>

	/**
	 * This is the only test stream typed as a Flowable, so it supports backpressure, and each item
	 * carries two counts as a Pair.
	 */
	@VisibleForTesting
	fun observeProgress(): Flowable<Pair<Int, Int>>

	@VisibleForTesting
	fun observeRecentActivity(): Observable<List<AuxiliarySharedStat>>

	@VisibleForTesting
	fun observeStorageProviders(): Observable<List<StorageProviderStat>>
	fun observeFileCount(vaultType: DecoyMode): Observable<Int>
	fun countFiles(files: Collection<MediaFile>): Single<Int>
	fun countMatchingFiles(files: Collection<MediaFile>, vaultType: DecoyMode): Single<Int>
	fun copyFilesToAlbum(files: Collection<MediaFile>, album: Album2): Single<Album2>
	/**
	 * Added, updated and removed documents come in separate lists for albums and for files. The
	 * result is Unit, so any failure can surface only as a thrown exception.
	 */
	fun applyChanges(
		addedAlbums: List<AlbumDocument>,
		updatedAlbums: List<AlbumDocument>,
		removedAlbums: List<AlbumDocument>,
		addedFiles: List<MediaFileDocument>,
		updatedFiles: List<MediaFileDocument>,
		removedFiles: List<MediaFileDocument>
	)

	fun addFilesToAlbum(albumId: String, mediaFiles: List<MediaFile>): Completable
	fun findMediaFile(mediaFileId: String): MediaFile?
	fun getMediaFile(mediaFileId: String): Single<MediaFile>
	/**
	 * Kotlin forbids overrides from redeclaring a default, so every implementation receives
	 * BY_IMPORTED_AT whenever a caller omits sortOrder through this interface.
	 */
	fun getMediaFilesById(mediaFileIds: List<String>, sortOrder: ImportSortOrder = ImportSortOrder.BY_IMPORTED_AT): Observable<List<MediaFile>>
	val allMediaFiles: Single<List<MediaFile>>
	fun getLatestMediaFiles(limit: Int): Single<List<MediaFile>>
	fun getRandomMediaFiles(limit: Int): Single<List<MediaFile>>
	fun observeAllFiles(): Observable<List<MediaFile>>
	fun observeAllMediaFiles(vaultType: DecoyMode): Observable<List<MediaFile>>
	fun observeAlbumDetails(albumId: String): Observable<AlbumMediaStats>
	fun getAlbumFiles(albumId: String, sortOrder: ImportSortOrder = ImportSortOrder.BY_IMPORTED_AT): Observable<BatchedQueryResult<MediaFile>>
	fun observeEvents(): Flowable<MediaFileEvent>
	fun removeMediaFile(mediaFile: MediaFile)
	fun removeFiles(mediaFiles: Collection<MediaFile>)
	fun setFavorite(mediaFiles: List<MediaFile>, isFavorite: Boolean): Completable
	fun setAlbumCover(albumId: String, coverType: ImageDisplayMode, coverId: String?): Completable
	fun setSortOrder(albumId: String, sortOrder: ImportSortOrder): Completable
	/**
	 * These storage-state updates all return Unit, unlike most album writes, so they offer no
	 * Completable to observe.
	 */
	fun updateMediaSize(mediaFileId: String, mediaType: MediaType2, mediaHash: String, updatedSize: Long)
	fun updateUnverifiedMedia(mediaFileId: String, storageProvider: BackupProvider?, unverifiedMedia: List<MediaType2>)
	fun updateMediaMetadata(mediaFileId: String, mediaType: MediaType2, updatedMediaHash: String, updatedEtag: String, updatedSize: Long)
	fun markMediaVerified(mediaFileId: String, mediaType: MediaType2, mediaHash: String, mediaEtag: String)
	fun markMediaDeleted(mediaFileId: String)
	fun markUnverifiedMedia(mediaFileId: String, unverifiedMedia: List<MediaType2>)
	fun rotateMediaFile(mediaFile: MediaFile, rotation: Int): Completable
	fun updateStorageProvider(mediaFileId: String, storageProvider: BackupProvider)
	fun addAlbumMember(albumId: String, albumMember: AlbumMember): Completable
	fun deleteChat(chatId: String): Completable
	/**
	 * ownerId defaults to null for callers that omit it, and the Single yields a String.
	 */
	fun postChatMessage(chatMessage: String, albumId: String, targetId: String?, targetType: ItemKind?, ownerId: String? = null): Single<String>
	fun reorderMediaFile(albumId: String, mediaFile: MediaFile, afterMediaFile: MediaFile): Completable
	fun leaveAlbum(albumId: String): Completable
	fun observeFileVersions(albumId: String, fileId: String): Observable<List<Identifiable>>
	val albumDocuments: List<AlbumDocument>
	val mediaFileDocuments: List<MediaFileDocument>
	fun setAlbumPassword(albumId: String, hashedPassword: String): Completable

	/**
	 * Because this named companion belongs to the interface, callers can write
	 * AlbumRepository4.fileKey(...) without any repository instance.
	 */
	companion object AlbumKeys {
		/**
		 * For example, albumOwnerKey("a1", "u9") gives "a1_u9".
		 */
		fun albumOwnerKey(albumId: String, ownerId: String) = "${albumId}_$ownerId"
		/**
		 * For example, fileKey("a1", "f2", "u9") gives "a1_f2_u9", with the file id between album
		 * and owner.
		 */
		fun fileKey(albumId: String, fileId: String, ownerId: String) = "${albumId}_${fileId}_$ownerId"
		/**
		 * The literal "member" segment keeps this key apart from the file keys: memberKey("a1",
		 * "u9") gives "a1_member_u9".
		 */
		fun memberKey(albumId: String, ownerId: String) = "${albumId}_member_$ownerId"
		/**
		 * For example, fileOrderKey("a1", "u9") gives "a1_file_order_u9".
		 */
		fun fileOrderKey(albumId: String, ownerId: String) = "${albumId}_file_order_$ownerId"
		/**
		 * For example, decoyFolderName("u9") gives ".main_folder_decoy_u9", and the leading dot is
		 * part of the name.
		 */
		fun decoyFolderName(ownerId: String) = ".main_folder_decoy_$ownerId"
		fun mainFolderName(ownerId: String) = ".main_folder_$ownerId"

		/** The keys under the name their callers read them by: the vaults' main folders. */
		val keys: AlbumKeys get() = this
		/**
		 * realVaultPath and mainFolderKey return exactly what mainFolderName does, and
		 * decoyVaultPath and secondaryMainFolderKey return exactly what decoyFolderName does.
		 */
		fun realVaultPath(ownerId: String) = mainFolderName(ownerId)
		fun decoyVaultPath(ownerId: String) = decoyFolderName(ownerId)
		fun mainFolderKey(ownerId: String) = mainFolderName(ownerId)
		fun secondaryMainFolderKey(ownerId: String) = decoyFolderName(ownerId)
	}
}
