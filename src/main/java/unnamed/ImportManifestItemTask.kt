/*
 * Moves one file record from a source manifest into a folder of a target manifest as a background
 * task. The first constructor writes its three ids into params under the companion keys, and the
 * second constructor reads them back, so a task rebuilt from stored params carries the same ids.
 * execute treats a missing holder or any blank id as a non-retryable failure. Otherwise it loads
 * both manifests synchronously and reports success or failure through complete.
 */
package unnamed

import com.galtetor.app.App
import java.io.IOException

class ImportManifestItemTask : BaseTask {
    override fun getTaskName(): String = "ImportManifestItemTask"

    private val fileRecordId: String
    private val targetFolderId: String
    private val toManifestId: String
    private val manifestRepo: ManifestRepository2

    constructor(
        blobRecordId: String,
        sourceManifestId: String,
        targetManifestId: String,
        targetFolderId: String,
        manifestRepo: ManifestRepository2 = App.session.manifestRepo,
    ) : super(sourceManifestId) {
        this.fileRecordId = blobRecordId
        this.targetFolderId = targetFolderId
        this.toManifestId = targetManifestId
        this.manifestRepo = manifestRepo

        params[PARAM_FILE_RECORD_ID] = blobRecordId
        params[PARAM_TARGET_FOLDER_ID] = targetFolderId
        params[PARAM_TO_MANIFEST_ID] = targetManifestId
    }

    @JvmOverloads
    constructor(data: Map<Long, Any>, manifestRepo: ManifestRepository2 = App.session.manifestRepo) : super(params = data as Map<String, String?>) {
        // A missing key becomes an empty string, which execute then treats as a non-retryable
        // failure.
        fileRecordId = params[PARAM_FILE_RECORD_ID] as String? ?: ""
        targetFolderId = params[PARAM_TARGET_FOLDER_ID] as String? ?: ""
        toManifestId = params[PARAM_TO_MANIFEST_ID] as String? ?: ""
        this.manifestRepo = manifestRepo
    }

    override fun execute() {
        if (holder == null) {
            failTask()
            return
        }
        if (fileRecordId.isBlank()) {
            failTask()
            return
        }
        if (targetFolderId.isBlank()) {
            failTask()
            return
        }
        if (toManifestId.isBlank()) {
            failTask()
            return
        }

        // Both manifests are fetched by blocking calls, so execute holds the calling thread until
        // they return.
        val fromManifest = holder!!.blockingGet()
        val toManifest = manifestRepo.getManifestForStorageId(toManifestId).blockingGet()
        try {
            VaultShareHelper.moveFileRecord(fileRecordId, fromManifest!!, targetFolderId, toManifest!!, false)
            complete(true)
        } catch (e: Exception) {
            // Only an IOException leaves the task retryable; any other exception fails it for
            // good.
            isRetryable = e is IOException
            complete(false)
        }
    }

    private fun failTask() {
        isRetryable = false
        complete(false)
    }

    companion object {
        private const val PARAM_FILE_RECORD_ID: String = "file-record-id"
        private const val PARAM_TARGET_FOLDER_ID: String = "target-folder-id"
        private const val PARAM_TO_MANIFEST_ID: String = "to-manifest-id"
    }
}
