/*
 * Base for retryable transfer tasks tied to one media file, adding identity by that file's id and
 * best-effort helpers that tell the system a file was written or content changed. Subclasses that
 * override equals or hashCode must call these versions.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import androidx.annotation.CallSuper
import androidx.core.util.ObjectsCompat
import com.galtetor.core.rewrite.media.model.MediaFile
import java.io.File

/**
 * An abstract media transfer item for the given MediaFile.
 */
abstract class MediaTransferItem(
    id: String,
    batchId: String,
    isResumed: Boolean,
    open val mediaFile: MediaFile,
    open val deleteOnCompletion: Boolean,
) : RetryableTask(id, batchId, isResumed) {

    @CallSuper
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaTransferItem) return false

        // Equality ignores the task id, batch and flags, so two items for the same media file id
        // count as duplicates.
        return ObjectsCompat.equals(mediaFile.id, other.mediaFile.id)
    }

    @CallSuper
    override fun hashCode(): Int {
        return ObjectsCompat.hashCode(mediaFile.id)
    }

    fun scanFile(context: Context, file: File) {
        // Any failure from the scanner is caught and dropped, so the caller never sees it.
        runCatching {
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
        }
    }

    fun notifyContentChanged(contentResolver: ContentResolver, uri: Uri) {
        // Failures from notifyChange are swallowed the same way as in scanFile.
        runCatching {
            contentResolver.notifyChange(uri, null)
        }
    }
}
