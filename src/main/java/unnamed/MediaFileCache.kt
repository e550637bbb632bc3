package unnamed

import android.content.Context
import androidx.annotation.WorkerThread
import com.galtetor.core.utilities.FileUtils
import com.google.common.base.Preconditions.checkArgument
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import java.io.File
import java.io.IOException
import okio.HashingSink
import okio.Sink
import okio.blackholeSink
import okio.buffer
import okio.source

/** Locates, verifies and deletes media files that are stored locally */
object MediaFileCache {
    /**
     * Copies the given source to the destination [copyTo], while calculating the sha1 on the fly. The default
     * destination is a blackhole, useful for just hash verification.
     */
    @WorkerThread
    @Throws(IOException::class)
    fun copyAndHash(sourceFile: File, copyTo: Sink = blackholeSink()): String {
        // copyTo is closed on return or on failure, so a caller-supplied sink cannot be written to
        // afterwards.
        copyTo.use { // Closes copyTo once we're done with it
            val hashingSink = HashingSink.sha1(copyTo)
            hashingSink.use {
                val byteStream = hashingSink.buffer()
                byteStream.use {
                    val source = sourceFile.source()
                    source.use {
                        byteStream.writeAll(it)
                        byteStream.flush()
                        // Buffered bytes must reach hashingSink before the hash is read. Otherwise
                        // the digest would miss the tail of the file.
                        hashingSink.flush()
                        // This flush makes sure we're writing everything to the underlying stream before
                        // completing the digest.
                        copyTo.flush()
                        // The hash is read inside the use blocks. Source, buffer, hashingSink and
                        // copyTo are closed after it, in reverse order.
                        return hashingSink.hash.hex()
                    }
                }
            }
        }
    }

    fun deleteFile(context: Context, mediaFileId: String) {
        val mediaDir = getFilesIdDir(context, mediaFileId)
        val parent = mediaDir.parentFile
        mediaDir.apply { FileUtils.deleteFile(this) }
        parent?.let {
            // The two-character shard directory is removed only once it is empty. A null listing
            // leaves it.
            if (it.list()?.isEmpty() == true) {
                it.delete()
            }
        }
    }

    /**
     * Deletes the original-type files of a mediaFile and returns false if any of them could not be deleted.
     */
    fun deleteMediaFiles(context: Context, mediaFile: MediaFile): Boolean {
        return try {
            mediaFile.mediaList
                .filter { it.type.isOriginalType() }
                .all { media ->
                    val file = getMediaFile(context, mediaFile, media.type)
                    // A missing path or a non-file counts as deleted. all() stops at the first
                    // failed delete, leaving later files in place. An empty list returns true.
                    !file.exists() || !file.isFile || file.delete()
                }
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * Files are stored in like media/ab/abc/ALTTHUMBNAIL
     */
    fun getAltFile(context: Context, mediaFileId: String, mipmapType: MediaType): File {
        // Alt files live under the files root, named ALTTHUMBNAIL or ALTPREVIEW.
        if (mipmapType != MediaType.THUMBNAIL && mipmapType != MediaType.PREVIEW) {
            throw IllegalArgumentException("For mipmap only! Requested for $mipmapType of $mediaFileId")
        }
        return File(getFilesIdDir(context, mediaFileId), "ALT${mipmapType.name}")
    }

    /**
     * The directory of the given media file id inside the cache root
     */
    fun getCacheIdDir(context: Context, mediaFileId: String): File {
        // Non-alphanumerics are dropped, so "ab-c1" and "abc1" share one directory. For example,
        // "abc123" maps to media/ab/abc123. Fewer than 3 remaining characters is rejected.
        val strippedId = mediaFileId.filter { it.isLetterOrDigit() }
        checkArgument(strippedId.length > 2, "File ID can't be shorter than 3 characters")
        val dir = getCacheRoot(context)
        val firstTwo = strippedId.substring(0, 2)
        val firstSubdir = File(dir, firstTwo)
        return File(firstSubdir, strippedId)
    }

    fun getFilesIdDir(context: Context, mediaFileId: String): File {
        val strippedId = mediaFileId.filter { it.isLetterOrDigit() }
        checkArgument(strippedId.length > 2, "File ID can't be shorter than 3 characters")
        val dir = getFilesRoot(context)
        val firstTwo = strippedId.substring(0, 2)
        val firstSubdir = File(dir, firstTwo)
        return File(firstSubdir, strippedId)
    }

    fun getCacheRoot(context: Context): File {
        return File(context.cacheDir, "media")
    }

    fun getCachedFile(context: Context, mediaFileId: String, type: MediaType): File {
        return File(getCacheIdDir(context, mediaFileId), type.name)
    }

    fun getMediaFile(context: Context, mediaFile: MediaFile, type: MediaType): File {
        return getMediaFile(context, mediaFile.id, type)
    }

    fun getMediaFile(context: Context, mediaFileId: String, type: MediaType): File {
        return File(getFilesIdDir(context, mediaFileId), type.name)
    }

    fun getFilesRoot(context: Context): File {
        return File(context.filesDir, "media")
    }

    /** Checks if local mediaFile has a file for every media. This is explicitly not suspendable.  */
    fun hasAllFiles(context: Context, mediaFile: MediaFile): Boolean {
        return try {
            // Every media type is checked, not only original types. An empty list returns true.
            mediaFile.mediaList.all { media -> hasFileOfType(context, mediaFile, media.type) }
        } catch (t: Throwable) {
            false
        }
    }

    /** Checks if local mediaFile is had all selected files  */
    fun hasAllSelectedFiles(context: Context, mediaFile: MediaFile): Boolean {
        return try {
            mediaFile.mediaList
                .filter { it.type.isOriginalType() }
                .all { hasFileOfType(context, mediaFile, it.type) }
        } catch (t: Throwable) {
            false
        }
    }

    /** Checks if local mediaFile exists and is verified. This is explicitly not suspendable.  */
    @WorkerThread
    fun verifyAllFiles(context: Context, mediaFile: MediaFile): Boolean {
        return try {
            // Only original types are hashed, each by a full file read.
            mediaFile.mediaList
                .filter { it.type.isOriginalType() }
                .all { media -> verifyMedia(context, mediaFile.id, media, mediaFile.isLegacyMigrated) }
        } catch (t: Throwable) {
            false
        }
    }

    /** Checks if given mediaFile has a mipmap of type. This is explicitly not suspendable.  */
    fun hasMipmap(context: Context, mediaFileId: String, mipmapType: MediaType): Boolean {
        // Other types return false here instead of letting getAltFile throw. An empty alt file
        // counts as absent.
        if (mipmapType != MediaType.THUMBNAIL && mipmapType != MediaType.PREVIEW) {
            return false
        }
        val file = try {
            getAltFile(context, mediaFileId, mipmapType)
        } catch (t: Throwable) {
            return false
        }
        return file.exists() && file.isFile && file.length() > 0
    }

    /** Checks if given media has a local file. This is explicitly not suspendable.  */
    fun hasFileOfType(context: Context, mediaFile: MediaFile, mediaType: MediaType): Boolean {
        // With no media of this type, the expected size is 0. A non-legacy file then passes only
        // if it is empty.
        val size = mediaFile.mediaList.firstOrNull { it.type == mediaType }?.dataSize ?: 0L
        return isFileComplete(context, mediaFile.id, mediaType, size, mediaFile.isLegacyMigrated)
    }

    fun isFileComplete(
        context: Context,
        mediaFileId: String,
        mediaType: MediaType,
        expectedSize: Long,
        isLegacyMigrated: Boolean
    ): Boolean {
        return try {
            val file = getMediaFile(context, mediaFileId, mediaType)
            // Legacy-migrated files accept any non-empty length, whatever expectedSize is.
            val hasValidLegacySize = isLegacyMigrated && file.length() > 0
            val hasValidSize = hasValidLegacySize || file.length() == expectedSize
            file.exists() && file.isFile && hasValidSize
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * Given the expected hash and size, check the local file. This is explicitly not suspendable.
     */
    @WorkerThread
    fun verifyFile(
        context: Context,
        mediaFileId: String,
        mediaType: MediaType,
        expectedSize: Long,
        expectedHash: String,
        isLegacyMigrated: Boolean
    ): Boolean {
        return try {
            val file = getMediaFile(context, mediaFileId, mediaType)
            // Legacy migrated mipmaps are only checked for a non-empty file, not by hash
            if (isLegacyMigrated && (mediaType == MediaType.PREVIEW || mediaType == MediaType.THUMBNAIL)) {
                file.exists() && file.isFile && file.length() > 0
            } else {
                val sizeMismatch = file.length().let { fileLength ->
                    fileLength == 0L || !isLegacyMigrated && fileLength != expectedSize && (fileLength != expectedSize + 3722L)
                }
                if (file.exists() && file.isFile && !sizeMismatch) {
                    // With the default blackhole sink this reads the whole file just to hash it,
                    // which is why the method is @WorkerThread.
                    val hash = copyAndHash(file)
                    // Legacy-migrated files pass on any hash. Others compare case-insensitively
                    // against the hex digest.
                    isLegacyMigrated || expectedHash.equals(hash, ignoreCase = true)
                } else {
                    false
                }
            }
        } catch (t: Throwable) {
            false
        }
    }

    @WorkerThread
    fun verifyMedia(context: Context, mediaFileId: String, media: Media, isLegacyMigrated: Boolean): Boolean {
        return verifyFile(
            context, mediaFileId, media.type, media.dataSize, media.localHash, isLegacyMigrated
        )
    }
}
