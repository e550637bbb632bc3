/*
 * Models a synced media item whose fields are persisted through delegates keyed by numeric field
 * ids. The id's prefix before the first colon names the AlbumRecord it belongs to in its owning
 * state. When that state is a StorageManifest, onStateChanged sets cacheFile and blobFile, either
 * to an explicit file or to a thumbnail file plus a hash-sharded blob path. The viewable media and
 * the mipmap store are built lazily under the instance lock, and each requires a manifest.
 * setMarked changes the syncable flag inside a locked state update.
 */
package unnamed

import com.galtetor.app.App
import java.io.File
import java.util.EnumMap

class MediaRecord(blobType: Int = 3) : SyncableItem(blobType, false) {
    var cacheFile: File? = null
        private set

    var mipmap: BlobMipmapStore? = null
        private set

    private var viewableMedia: MediaModelImpl? = null
    private var defaultFile: File? = null

    /**
     * Looked up in the state by storageType, and null when the id has no colon. The nullable cast
     * fails if the stored record is some other type.
     */
    val fileRecord: AlbumRecord?
        get() {
            val storageType = storageType
            if (storageType != null) {
                return state.getRecordById(storageType) as AlbumRecord?
            }
            return null
        }

    val storageType: String?
        get() {
            // Example: id "photos:abc" gives "photos". An id starting with a colon gives an empty
            // string.
            val splitIndex = id.indexOf(':')
            if (splitIndex < 0) {
                return null
            }

            return id.substring(0, splitIndex)
        }

    var mimetype: String by StringPreference(FieldArgs(this, 10L, true, false, false), "*/*")
    var blobFile: File? = null
        private set

    @Synchronized
    fun getViewableMedia(): MediaModel {
        if (manifest == null) {
            throw IllegalStateException("Cannot get a ViewableMedia for a record without a manifest. ID:" + id)
        }

        val file = fileRecord ?: throw IllegalStateException("Cannot get a ViewableMedia for a blob without a file record. ID:" + id)
        if (viewableMedia == null) {
            viewableMedia = MediaModelImpl(file, this)
        }
        return viewableMedia!!
    }

    val manifest: String?
        get() = (state as? StorageManifest)?.manifestId

    @Synchronized
    fun getOrCreateMipmap(): BlobMipmapStore {
        if (manifest == null) {
            throw IllegalStateException("Cannot get a mipmap for a record without a manifest. ID:" + id)
        }

        if (mipmap == null) {
            // A store supplied by LogStorage takes precedence over one built around this record.
            mipmap = LogStorage.mipmapStore ?: BlobMipmapStore(BlobUploadableMedia(this))
        }
        return mipmap!!
    }

    var hash: String by StringPreference(FieldArgs(this, 30L, true, false, false), "")
    var size: Long by LongPreference(FieldArgs(this, 31L, true, false, false), 0L)
    var exifOrientation: Int by IntValueDelegate(FieldArgs(this, 33L, true, false, false), 0)
    var widthInPixels: Int by IntValueDelegate(FieldArgs(this, 34L, true, false, false), 0)
    var heightInPixels: Int by IntValueDelegate(FieldArgs(this, 35L, true, false, false), 0)

    var backgroundColor: String? by ListPreference<String>(FieldArgs(this, 39L, true, true, false), TypeConverters.stringConverter())

    // stored as the state's integer key
    var verificationState: VerificationState by IntPropertyDelegate<VerificationState>(
        FieldArgs(this, 40L, true, true, false),
        { i: Int -> VerificationState.valueOf(i) },
        { it.key },
        VerificationState.NOT_VERIFIED.key
    )

    val isPending: Boolean
        get() = syncable

    var spaceSaverDownloadTime: Long by LongPreference(FieldArgs(this, -2L, false, false, false), 0L)


    var improvedVerificationCounter: Int by IntValueDelegate(FieldArgs(this, -3L, false, false, false), 0)

    val stateFlags = EnumMap<FileKind, Boolean>(FileKind::class.java)

    fun refreshFiles() {
        onStateChanged()
    }

    val isNonViewable: Boolean
        get() = !MimeTypes.isImage(mimetype) && !MimeTypes.isVideo(mimetype) && !MimeTypes.isGif(mimetype) && !MimeTypes.isDocument(mimetype)

    override fun onStateChanged() {
        if (state !is StorageManifest) {
            return
        }

        val path = state as StorageManifest

        // An explicit file, taken from defaultFile or else LogStorage.logFile, serves as both the
        // cache file and the blob file.
        var file = defaultFile
        if (file == null) {
            file = LogStorage.logFile
        }

        if (file != null) {
            cacheFile = file
            blobFile = file
        } else {
            cacheFile = App.session.createAccountStore().getThumbnailFile(this)

            // build the blob path under the manifest root from the content hash
            if (hash.length >= 2) {
                val root = path.root
                blobFile = File(File(root, hash.substring(0, 2)), hash)
            } else {
                blobFile = File("nohash", id)
            }
        }
    }

    fun setMarked(marked: Boolean) {
        // Returns when the flag already matches, so no state update is begun.
        if (syncable == marked) {
            return
        }
        val keep = marked
        // update tags for marking / unmarking
        val tag = if (keep) 10011 else 10012
        val state = state
        // All changes happen between beginUpdate and endUpdate under the state's lock. The finally
        // block ensures endUpdate runs even if a setter throws.
        synchronized(state.lock) {
            state.beginUpdate(true, tag)
            try {
                syncable = marked

                // Only marking propagates to the album record. Unmarking leaves the album's
                // syncable flag as it was.
                if (marked) {
                    val fr = fileRecord
                    if (fr != null) {
                        fr.syncable = true
                    }
                }
            } finally {
                state.endUpdate(null)
            }
        }
    }

    companion object
}
