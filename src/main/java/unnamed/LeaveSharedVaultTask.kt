/*
 * Moves the records the current user owns out of a shared vault into a folder of the primary
 * manifest that is named after the vault. One constructor rebuilds the task from its data map and
 * reads the folder name from the "default-folder-name" key; the other takes the source manifest id
 * and writes that key, so both paths see the same value. execute finds or creates the destination
 * folder inside a locked transaction, then moves each record. An IOException marks the task for
 * retry; other failures do not.
 */
package unnamed

import com.galtetor.app.App
import java.io.IOException

class LeaveSharedVaultTask : BaseTask {
    @JvmOverloads
    constructor(
            data: Map<Long, Any>,
            manifestRepo: ManifestRepository2 = App.session.getManifestRepository(),
            userId: String = App.accountStore.getUserId(),
    ) : super(data) {
        // A missing key or a null value falls back to an empty string.
        defaultFolderName = getData()["default-folder-name"] as String? ?: ""
        this.manifestRepo = manifestRepo
        this.userId = userId
    }

    constructor(
            sourceManifestId: String,
            defaultFolderName: String,
            userId: String = App.accountStore.getUserId(),
            manifestRepo: ManifestRepository2 = App.session.getManifestRepository()
    ) : super(sourceManifestId) {

        this.manifestRepo = manifestRepo
        this.userId = userId
        this.defaultFolderName = defaultFolderName
        getData().put("default-folder-name", defaultFolderName)
    }

    val defaultFolderName: String
    val manifestRepo: ManifestRepository2
    val userId: String
    override fun getTaskName(): String {
        return "LeaveSharedVaultTask"
    }

    override fun execute() {
        if (Logger.treeCount() > 0) Logger.log(null, "executing LeaveSharedVaultTask")

        val key = manifestSource
        // Without a manifest source there is nothing to leave, so the task fails without asking
        // for a retry.
        if (key == null) {
            markFailed()
            return
        }

        // ids of the records in the shared vault that this user created
        val mediaRecords = key.flatMapObservable { it.records() }
            .ofType(AlbumRecord::class.java)
            .filter { it.owner == userId }
            .map { it.id }
            .toList()
            .blockingGet()
        // This blocks again, for the source manifest itself, which supplies getRecord and
        // manifestId below.
        val album = key.blockingGet()

        val primaryManifestDest = manifestRepo.getManifestForStorageId(
            ManifestId.PRIMARY.id).blockingGet() as MediaManifest
        try {
            val albumEvent = album.getRecord(album.manifestId) as MediaEvent?
            val albumName = albumEvent?.getName()
                ?: SharingPrefs.findVaultName(album.manifestId) ?: defaultFolderName
            var destFolderId = primaryManifestDest.findFolder(albumName)?.id
            if (destFolderId == null) {
                // The manifest lock is held across begin and end so the folder insertion stays in
                // one transaction. endTransaction runs in finally, so the transaction is closed
                // even if addRecord throws.
                synchronized(primaryManifestDest.lock()) {
                    primaryManifestDest.beginTransaction(true, 10032)
                    try {
                        val destFolder = FolderRecord()
                        destFolder.regenerateId()
                        destFolder.name = albumName
                        primaryManifestDest.addRecord(destFolder)
                        destFolderId = destFolder.id
                    } finally {
                        primaryManifestDest.endTransaction(null)
                    }
                }
            }

            // Each record is moved on its own; a throw stops the loop and finishes the task as
            // failed.
            for (mediaId in mediaRecords) VaultShareHelper.moveFileRecord(
                mediaId, album, destFolderId!!, primaryManifestDest, true, 10032)
        } catch (e: Exception) {
            Logger.report(e)
            // Only an IOException asks for a retry.
            setShouldRetry(e is IOException)
            finish(false)
            return
        }
        finish(true)
    }

    private fun markFailed() {
        setShouldRetry(false)
        finish(false)
    }

    companion object
}
