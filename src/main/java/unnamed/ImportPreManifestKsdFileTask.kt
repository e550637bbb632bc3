package unnamed

import java.io.File

/**
 * A file the app kept before it had manifests: the legacy app folder held the vault's files under
 * a .ksd name. It is imported into the vault's main folder like any storage file, which sniffs its
 * type, and then removed from the legacy folder. The queue keeps it under its own name, so the
 * import counts as a migration.
 */
class ImportPreManifestKsdFileTask : BaseTask {
    private val storageImport: ImportStorageFileTask

    constructor(manifestId: String, file: File) : super(manifestId) {
        val mainFolderId = if (manifestId == ManifestId.FAKE.id) FolderType.SECONDARY_MAIN.id else FolderType.MAIN.id
        storageImport = ImportStorageFileTask(manifestId, mainFolderId, file, true)
        params.putAll(storageImport.params)
    }

    constructor(data: Map<Long, Any?>) : super(data) {
        storageImport = ImportStorageFileTask(data)
    }

    override fun getTaskName(): String = "ImportPreManifestKsdFileTask"

    override fun run() {
        storageImport.execute(manifestSingle, null)
        complete(storageImport.getStatus() != TaskStatus.FAILED)
    }
}
