package unnamed

import android.content.Context
import com.galtetor.core.rewrite.media.model.MediaFile
import java.io.File

/** Where the files of the app's media live (one folder per media file, one file per type). */
class MediaStorage(private val context: Context) {

    fun getDirectory(mediaFileId: String): File = MediaFileCache.getFilesIdDir(context, mediaFileId)

    fun getFile(mediaFileId: String, type: MediaType): File = MediaFileCache.getMediaFile(context, mediaFileId, type)

    /** Readies the folder of a file whose download starts now, before any other. */
    fun prioritize(mediaFile: MediaFile) {
        getDirectory(mediaFile.id).mkdirs()
    }
}
