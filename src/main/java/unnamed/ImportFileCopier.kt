package unnamed

import android.app.Activity
import android.net.Uri
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.FileMetadata
import java.io.InputStream
import io.reactivex.Single
import java.io.File
import kotlin.Pair

interface ImportFileCopier {
    fun copyFiles(items: List<ImportFile>): Single<Pair<Boolean, Int>>
    /**
     * The callback defaults to a no-op, so callers may leave it out.
     */
    fun copyFile(importFile: ImportFile, targetLocation: File, streamAccessMethodCallback: (String) -> Unit = {})

    /** Opens the file of [importFile], trying each way in turn, and hands the stream to [block] with the way's name. */
    fun openImportStream(importFile: ImportFile, block: (String, InputStream) -> Unit)

    /** Deletes the device's copy of an imported item. */
    fun deleteMediaUri(uriString: String)

    /** Forgets the temporary copy kept for [uri]. */
    fun deletePendingFile(uri: String)

    fun queryFileMetadata(uriString: String): FileMetadata?

    /** True when the result answers a deletion request made here. */
    fun handleDeleteResult(requestCode: Int, resultCode: Int): Boolean

    /** Asks the system, from [activity], to delete the originals of imported items. */
    fun requestDeletePermission(activity: Activity): CopyResult

    /** Keeps [uri] for deletion once its import is done. */
    fun recordDeleteRequest(uri: Uri, mimeType: String)

    enum class CopyResult {
        SUCCESS, ERROR, NOT_REQUIRED
    }
}
