/*
 * Wraps an album record and a media record as a DownloadTask, with each getter reading one field
 * of one of them, so callers treat stored media as a task. File access, availability checks and
 * progress all go through the media record's mipmap store, which is created on demand. Checks and
 * downloads proceed only while the media state is a StorageManifest. Upload status and
 * cancellation go through the session's file sync manager. The stored orientation lets
 * hasVersionChanged report changes between calls.
 */
package unnamed

import com.galtetor.app.App
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File

class MediaModelImpl(val fileRecord: AlbumRecord, private val blobRecord: MediaRecord) : DownloadTask {

    /**
     * Starts as the orientation at construction, so the first hasVersionChanged call returns false
     * unless the orientation has changed since then.
     */
    private var storedVersion = blobRecord.exifOrientation

    override fun getName(): String =
        blobRecord.hash
    override fun getPriority(): Int =
        blobRecord.widthInPixels
    override fun getPath(): String? =
        blobRecord.manifest
    /** The file record's creation time in seconds (the viewer shows it as "created on"). */
    override fun getSize(): Long =
        fileRecord.createdTime
    override fun isPaused(): Boolean =
        blobRecord.isPending
    /** The file record's sort position; ModifiedTimeComparator falls back to the creation time when it is negative. */
    override fun getDownloaded(): Long =
        fileRecord.order
    /**
     * True only when the album record is the ThemeMode subtype.
     */
    override fun isCancelled(): Boolean =
        fileRecord is ThemeMode
    override fun isEmpty(): Boolean =
        false
    /**
     * A missing location record counts as false.
     */
    override fun hasError(): Boolean =
        fileRecord.locationRecord?.spaceSaveContents ?: false
    override fun getHeight(): Int =
        blobRecord.heightInPixels
    override fun getLastModified(): Long =
        fileRecord.commentsLastViewed
    override fun getRetryCount(): Int =
        blobRecord.exifOrientation
    /**
     * Only VERIFIED counts; every other verification state returns false.
     */
    override fun isComplete(): Boolean =
        blobRecord.verificationState == VerificationState.VERIFIED
    override fun getCreatedAt(): Long =
        blobRecord.size
    override fun getMimeType(): String =
        fileRecord.name
    override fun getHash(): String =
        blobRecord.mimetype
    /** The media's id as the viewer saves and matches it (ARG_MEDIA, moved media ids, cover ids). */
    override fun getTag(): String =
        fileRecord.id
    val length: Long
        get() = fileRecord.modifiedTime
    /** The owner's tracking id; none or the current account's enables the owner actions. */
    override fun getErrorMessage(): String? =
        fileRecord.owner
    override fun getOutcome(): BehaviorRelay<FileSyncManager.UploadState> =
        App.session.fileSyncManager.getUploadStatus(blobRecord)
    /**
     * Rebuilds and sorts a new list on each call, oldest createdAt first.
     */
    override fun getSegments(): List<CommentModel> =
        fileRecord.getCommentRecords().map { CommentModel.fromRecord(it) }.sortedWith(ItemTimeComparator())

    override fun isAvailableAsync(type: FileKind): Single<Boolean> {
        // Defers the mipmap check until subscription, so it runs on whatever scheduler the
        // subscriber chooses.
        return Single.fromCallable { isReady(type) }
    }
    override fun isReady(type: FileKind): Boolean {
        // Without a manifest the mipmap is never touched and the answer is false.
        return when (blobRecord.state) {
            is StorageManifest -> blobRecord.getOrCreateMipmap().exists2(type)
            else -> false
        }
    }

    override fun getId(): String = fileRecord.id

    override fun getState(): Int = blobRecord.verificationState.key

    override fun setPriority(priority: Int) {
        // getRetryCount reads this same field, so hasVersionChanged sees the new value on its next
        // call.
        blobRecord.exifOrientation = priority
    }

    override fun getFileFor(type: FileKind): File {
        return blobRecord.getOrCreateMipmap().getFile(type)
    }

    override fun observeFiles(type: FileKind): Observable<File> {
        // Each emission of ensureGenerated is mapped to the file for the requested type.
        return blobRecord
            .getOrCreateMipmap()
            .ensureGenerated(type)
            .map(fun(mipmap: BlobMipmapStore): File {
                return mipmap.getFile(type)
            })
    }

    /**
     * Returns an error stream rather than throwing, so a missing manifest reaches subscribers
     * through onError.
     */
    override fun observeProgress(resolution: FileKind): Flowable<Float> = when (blobRecord.state) {
        is StorageManifest -> blobRecord.getOrCreateMipmap().download2(resolution, App.session.fileSyncManager)
        else -> Flowable.error(IllegalStateException("Cannot download item without a manifest"))
    }

    override fun resume() {
        // Stores whole seconds since the epoch, because integer division truncates the
        // milliseconds.
        blobRecord.spaceSaverDownloadTime = System.currentTimeMillis() / 1000
    }
    override fun pause() {
        // Also stored in seconds; this value is what getLastModified returns.
        fileRecord.commentsLastViewed = System.currentTimeMillis() / 1000
    }

    override fun clear() {
        // Wraps the media record in a new BlobUploadableMedia so the sync manager can cancel it.
        App.session.fileSyncManager.cancelMedia(BlobUploadableMedia(blobRecord))
    }
    override fun compareTo(other: DownloadTask): Int {
        // The arguments are swapped, which gives descending order: if this task's order is 5 and
        // the other's is 9, compare(9, 5) is positive, so this task sorts after the other.
        return ModifiedTimeComparator().compare(other, this)
    }

    override fun toString(): String {
        return super.toString() + " <MediaModel blob=" + blobRecord + ", file=" + fileRecord + ">"
    }

    /**
     * Returns whether the retry count changed since the last call and remembers the current one.
     */
    fun hasVersionChanged(): Boolean {
        val oldVersion = storedVersion
        // Example: stored 0 and current 90 returns true and keeps 90, then a second call while
        // still 90 returns false.
        storedVersion = retryCount
        return oldVersion != storedVersion
    }
}
