package unnamed

import android.content.Context
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.TimeUnit

/** Where the files of the app's media live (one folder per media file, one file per type). */
class MediaStorage(private val context: Context) {

    fun getDirectory(mediaFileId: String): File = MediaFileCache.getFilesIdDir(context, mediaFileId)

    fun getFile(mediaFileId: String, type: MediaType): File = MediaFileCache.getMediaFile(context, mediaFileId, type)

    /** Readies the folder of a file whose download starts now, before any other. */
    fun prioritize(mediaFile: MediaFile) {
        getDirectory(mediaFile.id).mkdirs()
    }

    /** Whether the original of [mediaFile] is on the device. */
    fun hasOriginal(mediaFile: MediaFile): Boolean {
        val original = mediaFile.getOriginalMedia() ?: return false
        return getFile(mediaFile.id, original.type).exists()
    }

    /** The files of [mediaFiles] whose originals must be downloaded, their size and the space free for them. */
    fun getDownloadRequirement(mediaFiles: Collection<MediaFile>): DownloadRequirement {
        val missing = mediaFiles.filter { !hasOriginal(it) }
        val required = missing.sumOf { it.getOriginalMedia()?.dataSize ?: 0L }
        return DownloadRequirement(missing, required, context.filesDir.usableSpace)
    }

    /** Queues the missing originals of [mediaFiles] for download; completes once all are on the device. */
    fun download(mediaFiles: Collection<MediaFile>): Completable = Completable.defer {
        val missing = mediaFiles.filter { !hasOriginal(it) }
        if (missing.isEmpty()) return@defer Completable.complete()
        val downloads = App.settings.mediaDownloadManager
        missing.forEach { downloads.queueOriginalDownload(it, makeLocal = true) }
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .filter { missing.all(::hasOriginal) }
            .firstOrError()
            .ignoreElement()
    }
}
