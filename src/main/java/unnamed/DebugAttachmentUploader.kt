/*
 * Zips one file into a temporary folder under cacheDirectory, uploads the zip with the manifest's
 * auth token and returns the uploaded file key. It blocks on the manifest and the HTTP call, so it
 * must run on a worker thread.
 */
package unnamed

import androidx.annotation.WorkerThread
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Single
import java.io.File

class DebugAttachmentUploader(
        private val debugApi: CouchbaseConfig,
        private val accountManifest: Single<AccountManager>,
        private val cacheDirectory: File
) {
    @WorkerThread
    fun uploadAttachment(source: File): String {
        if (!source.exists() || source.length() == 0L) return "no-key"
        val tempZipDir = File(cacheDirectory, "zendesk-debug-attachments")
        val tempZipFile = File(tempZipDir, source.name + ".zip")
        val uploadedKey = runCatching {
            FileUtils.ensureParentDir(tempZipFile)
            // Removes a zip left by an earlier run before zipping again.
            tempZipFile.delete()
            ZipUtils.zipFiles(listOf(source), tempZipFile)

            debugApi
                    .upload(accountManifest.blockingGet().unsyncedRecord.authToken.orEmpty(), source.name, tempZipFile)
                    .execute().body()?.file
        }.onFailure {
            Logger.logException(it)
        }.getOrNull()
        // The temp folder is deleted whether or not the upload worked; a failure or a response
        // without a file yields the failed-upload key.
        runCatching { tempZipDir.deleteRecursively() }
        return uploadedKey ?: "failed-upload-${source.name}"
    }

    companion object
}
