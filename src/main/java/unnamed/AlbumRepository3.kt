package unnamed

import com.couchbase.lite.UnitOfWork
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.AlbumMemberDocument
import com.galtetor.core.rewrite.media.db.AlbumOverrideDocument
import com.galtetor.core.rewrite.media.db.ChatDocument
import com.galtetor.core.rewrite.media.db.FileOrderDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.db.MediaFileOverrideDocument
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable

/**
 * Leaves a shared album: its files are moved into a private copy of the album
 * (or into the main album when nothing can be copied) and the sharing state is dropped.
 */
class AlbumLeavingWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val album: AlbumDocument,
    @JvmField val repository: MediaRepository,
    @JvmField val files: List<MediaFileDocument>?,
    @JvmField val albumOverride: AlbumOverrideDocument?,
    @JvmField val albumMember: AlbumMemberDocument?,
    @JvmField val fileOverrides: List<MediaFileOverrideDocument>?,
    @JvmField val chats: List<ChatDocument>?
) : UnitOfWork<E> {

    override fun run() {
        val db = database as MediaCouchbaseDb
        val isOwner = album.ownerId == repository.currentUserId()
        val targetAlbumId: String
        // A member leaving with no files gets no private copy. An owner always gets a copy, even
        // with no files. The !! throws if files is null, before any write.
        if (!isOwner && files!!.isEmpty()) {
            targetAlbumId = repository.getMainAlbumId(VaultType.REAL)
        } else {
            val newAlbum = album.copy(
                id = CouchbaseDatabase.newDocumentId(),
                ownerId = repository.currentUserId(),
                isShared = false,
                shareId = null
            )
            // Override settings are per-member, so they are carried over only when the current
            // user is not the owner. An owner's copy keeps the album's own settings.
            if (!isOwner && albumOverride != null) {
                newAlbum.password = albumOverride.password
                newAlbum.fileSortMode = albumOverride.fileSortMode ?: album.fileSortMode
                // Only a cover pointing at a file needs to be looked up
                val coverFile = albumOverride.cover?.takeIf { it.first == "file" }?.let {
                    MediaRepository.getDatabase(repository).get(it.second, MediaFileDocument::class.java)
                }
                val cover = albumOverride.cover
                // The cover is dropped when it is "none" or points at a file owned by someone
                // else. A file cover whose document is not found is kept as it is.
                newAlbum.cover = if (cover == null || cover.first == "none" ||
                    coverFile != null && coverFile.ownerId != repository.currentUserId()
                ) null else cover
                newAlbum.isAvailableOffline = albumOverride.isAvailableOffline
            }
            // The owner's album is saved with sharing off before it is purged, so the saved state
            // is unshared when the purge runs.
            if (isOwner) {
                album.isShared = false
                db.save(album)
                db.purge(album.id)
            }
            db.save(newAlbum)
            targetAlbumId = newAlbum.id
        }
        Logger.log("Moving " + files!!.size + " files into " + targetAlbumId)
        // Each file is saved twice: first with sharing off, then with the new album id.
        for (file in files) {
            file.isShared = false
            db.save(file)
            val logger = Logger
            logger.log("Stopped sharing on file " + file.id)
            file.albumId = targetAlbumId
            db.save(file)
            logger.log("Moved file " + file.id + " into album " + targetAlbumId)
        }
        albumMember?.isShared = false
        albumMember?.let { db.save(it) }
        albumOverride?.id?.let { db.delete(it) }
        // This throws if fileOverrides is null, after the files have already been moved and saved.
        fileOverrides!!.map { it.id }.forEach { db.delete(it) }
        albumMember?.id?.let { db.delete(it) }
        val fileOrderKeys = FileOrderKeys
        val ownFileOrderId = fileOrderKeys.documentId(album.id, repository.currentUserId())
        val ownerFileOrderId = fileOrderKeys.documentId(album.id, album.ownerId)
        // The current user's order is preferred over the owner's. No order is looked up when there
        // are no files.
        val sourceFileOrder = if (files.isNotEmpty()) {
            MediaRepository.getDatabase(repository).get(ownFileOrderId, FileOrderDocument::class.java)
                ?: MediaRepository.getDatabase(repository).get(ownerFileOrderId, FileOrderDocument::class.java)
        } else {
            null
        }
        // The new order is keyed by the target album and the current user, so it matches the
        // lookup key the leaving user would use for that album.
        val newFileOrderId = fileOrderKeys.documentId(targetAlbumId, repository.currentUserId())
        val fileOrder = if (sourceFileOrder != null) {
            sourceFileOrder.copy(
                id = newFileOrderId,
                ownerId = repository.currentUserId(),
                albumId = targetAlbumId,
                isShared = false
            )
        } else {
            null
        }
        if (files.isNotEmpty() && fileOrder != null) {
            db.save(fileOrder)
        }
        // The user's order for the old album is deleted whether or not it was copied.
        db.delete(ownFileOrderId)
        // This throws if chats is null. The earlier deletes have already been issued by then.
        chats!!.map { it.id }.forEach { db.delete(it) }
        // Moves into the main album send no event.
        if (targetAlbumId != repository.getMainAlbumId(VaultType.REAL)) {
            MediaRepository.getEventNotifier(repository).notify(AlbumEvent.FILES_MOVED, targetAlbumId)
        }
    }
}

class AlbumPropertyReference : PropertyReferenceBase(
    AlbumHolder::class.java, "album", "getAlbum()Lcom/galtetor/core/rewrite/media/model/Album;", 0
) {

    /**
     * The cast throws if the receiver is not an AlbumHolder.
     */
    override fun get(receiver: Any?): Any? = (receiver as AlbumHolder).album

    companion object {
        @JvmField
        val INSTANCE = AlbumPropertyReference()
    }
}

class HandleAlbumLeavingReference(boundReceiver: Any?) : FunctionReferenceBase(
    1, boundReceiver, MediaRepository::class.java, "handleAlbumLeaving",
    "handleAlbumLeaving(Lcom/galtetor/core/rewrite/media/model/Album;)Lio/reactivex/Completable;", 0
), (Album) -> Completable {

    /**
     * The bound receiver must be a MediaRepository, or the cast throws.
     */
    override fun invoke(p0: Album): Completable =
        MediaRepository.handleAlbumLeaving(receiver as MediaRepository, p0)
}

class LogErrorReference(boundReceiver: Any?) : FunctionReferenceBase(
    1, boundReceiver, Logger.Companion::class.java, "e", "e(Ljava/lang/Throwable;)V", 0
), (Throwable) -> Unit {

    /**
     * The bound receiver must be the Logger companion, or the cast throws.
     */
    override fun invoke(p0: Throwable) {
        (receiver as Logger.Companion).e(p0)
    }
}

class CleanupCommentsReference(boundReceiver: Any?) : FunctionReferenceBase(
    1, boundReceiver, MediaRepository::class.java, "cleanupComments", "cleanupComments(Ljava/lang/String;)V", 0
), (String) -> Unit {

    override fun invoke(p0: String) {
        // The bound receiver must be a MediaRepository, or the cast throws.
        MediaRepository.cleanupComments(receiver as MediaRepository, p0)
    }
}

class AlbumOrderComparator<T> : Comparator<T> {
    /**
     * compareValues puts a null key before any non-null key.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as Album).sortKey, (b as Album).sortKey)
}

class AlbumListComparator<T> : Comparator<T> {
    /**
     * compareValues puts a null key before any non-null key.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as Album).sortKey, (b as Album).sortKey)
}

class AlbumSortComparator<T> : Comparator<T> {
    /**
     * compareValues puts a null key before any non-null key.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as Album).sortKey, (b as Album).sortKey)
}

/** Stores the given files that belong to the current user. */
class SaveOwnedFilesWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val files: Collection<MediaFile>,
    @JvmField val repository: MediaRepository
) : UnitOfWork<E> {

    override fun run() {
        val db = database as MediaCouchbaseDb
        // Files owned by other users are skipped without error.
        files.filter { it.ownerId == repository.currentUserId() }
            .map { MediaMappers.toDocument(it) }
            .forEach { db.save(it) }
    }
}

/** Sets the path of the media entry with the given type and hash. */
class UpdateMediaPathWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val file: MediaFile,
    @JvmField val type: MediaType,
    @JvmField val hash: String?,
    @JvmField val path: String?
) : UnitOfWork<E> {

    override fun run() {
        val db = database as MediaCouchbaseDb
        val mediaList: List<Media> = file.media
        // Only the first entry matching both type and hash is changed. If nothing matches, nothing
        // is saved.
        for ((index, media) in mediaList.withIndex()) {
            if (media.type == type && media.hash == hash) {
                val updated = media.copy(path = path)
                val newList = mediaList.toMutableList()
                newList[index] = updated
                db.save(MediaMappers.toDocument(file.copy(media = newList)))
                return
            }
        }
    }
}

class UpdateFileStateWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val document: MediaFileDocument,
    @JvmField val state: MediaFileState
) : UnitOfWork<E> {

    override fun run() {
        (database as MediaCouchbaseDb).save(document.copy(state = MediaMappers.toStateDocument(state)))
    }
}

/** Replaces hash, path and size of the first media entry with the given type. */
class ReplaceMediaWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val file: MediaFile,
    @JvmField val type: MediaType,
    @JvmField val hash: String?,
    @JvmField val path: String?,
    @JvmField val size: Long
) : UnitOfWork<E> {

    override fun run() {
        val db = database as MediaCouchbaseDb
        val mediaList: List<Media> = file.media
        for ((index, media) in mediaList.withIndex()) {
            // Matches on type alone and ignores the hash. Only the first entry of that type is
            // replaced. If there is none, nothing is saved.
            if (media.type == type) {
                val updated = media.copy(hash = hash, path = path, size = size)
                val newList = mediaList.toMutableList()
                newList[index] = updated
                db.save(MediaMappers.toDocument(file.copy(media = newList)))
                return
            }
        }
    }
}

/** Sets the size of the media entry with the given type and hash. */
class UpdateMediaSizeWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val file: MediaFile,
    @JvmField val type: MediaType,
    @JvmField val hash: String?,
    @JvmField val size: Long
) : UnitOfWork<E> {

    override fun run() {
        val db = database as MediaCouchbaseDb
        val mediaList: List<Media> = file.media
        for ((index, media) in mediaList.withIndex()) {
            // Only the first entry matching both type and hash is resized. If nothing matches,
            // nothing is saved.
            if (media.type == type && media.hash == hash) {
                val updated = media.copy(size = size)
                val newList = mediaList.toMutableList()
                newList[index] = updated
                db.save(MediaMappers.toDocument(file.copy(media = newList)))
                return
            }
        }
    }
}

class ApplyChangesWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val albumsToRemove: List<AlbumDocument>,
    @JvmField val albumsToUpdate: List<AlbumDocument>,
    @JvmField val filesToUpdate: List<MediaFileDocument>,
    @JvmField val repository: MediaRepository,
    @JvmField val filesToSave: List<MediaFileDocument>,
    @JvmField val filesToDelete: List<MediaFileDocument>,
    @JvmField val albumsToPurge: List<AlbumDocument>
) : UnitOfWork<E> {

    override fun run() {
        val db = database as MediaCouchbaseDb
        // Removals run before updates and saves. Cache eviction and purging come last.
        for (document in albumsToRemove) {
            MediaRepository.getDatabase(repository).remove(document)
        }
        albumsToUpdate.map { AlbumMappers.toAlbum(it, repository.currentUserId(), null) }
            .forEach { repository.updateAlbum(it).f() }
        filesToUpdate.map { MediaMappers.toMediaFile(it, repository.currentUserId(), null) }
            .forEach { repository.updateFile(it) }
        repository.saveFiles(filesToSave.map { MediaMappers.toMediaFile(it, repository.currentUserId(), null) })
        repository.deleteFiles(filesToDelete.map { MediaMappers.toMediaFile(it, repository.currentUserId(), null) }).c()
        for (document in albumsToPurge) {
            // Each cache is locked on its own instance while the entry is removed. The purge runs
            // outside both locks.
            synchronized(MediaRepository.getAlbumCache(repository)) {
                MediaRepository.getAlbumCache(repository).remove(document.id)
            }
            synchronized(MediaRepository.getAlbumDocumentCache(repository)) {
                MediaRepository.getAlbumDocumentCache(repository).remove(document.id)
            }
            MediaRepository.getDatabase(repository).purge(document.id)
        }
    }
}

class ClearAlbumPasswordsWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val albums: List<AlbumDocument>?,
    @JvmField val repository: MediaRepository
) : UnitOfWork<E> {

    override fun run() {
        val db = database as MediaCouchbaseDb
        // This throws if albums is null. Each copy is saved with its password cleared.
        for (document in albums!!) {
            MediaRepository.getDatabase(repository).save(document.copy(password = null))
        }
    }
}

class ClearAlbumOverridePasswordsWork<E : Exception>(
    @JvmField val database: CouchbaseDatabase?,
    @JvmField val albumOverrides: List<AlbumOverrideDocument>?,
    @JvmField val repository: MediaRepository
) : UnitOfWork<E> {

    override fun run() {
        val db = database as MediaCouchbaseDb
        // This throws if albumOverrides is null. Each copy is saved with its password cleared.
        for (document in albumOverrides!!) {
            MediaRepository.getDatabase(repository).save(document.copy(password = null))
        }
    }
}
