/*
 * Turns one media manifest's legacy folder and file records into a flat list of migratable
 * documents, blocking on Rx streams, so each function must run off the main thread.
 * migrateToDocuments adds album documents first, then each folder's files, then the files of the
 * manifest's trash folder, so albums always come before files. Each timestamp is the migration
 * time plus the item's index in its own list, so timestamps are distinct and ordered within a
 * folder but repeat across folders.
 */
package unnamed

import androidx.annotation.WorkerThread

@WorkerThread
fun MediaManifest.getAllFileRecords(): List<AlbumRecord> =
    this.recordsObservable
        .ofType(AlbumRecord::class.java)
        .toList()
        .blockingGet()

@WorkerThread
fun MediaManifest.getFileRecordsInFolder(folderId: String): List<AlbumRecord> {
    // An unknown folder id gives an empty list.
    return Album.findAlbum(this, folderId)?.run {
        // Each emission is a list; empty ones are dropped and only the first element of each is
        // kept. Results are sorted, narrowed to MediaModelImpl, then reversed into descending
        // order.
        mediaListObservable
            .filter { it.isNotEmpty() }
            .map { it[0] }
            .toSortedList()
            .blockingGet()
            .filterIsInstance<MediaModelImpl>()
            .map { it.fileRecord }
            .reversed()

    } ?: emptyList()
}

@WorkerThread
fun MediaManifest.getFolderRecords(): List<FolderRecord> =
    Album.albumsOf(this)
        .map { it.folderRecord }
        .filter { !it.isTrashItem() }

@WorkerThread
fun MediaManifest.migrateToDocuments(
    couchbaseId: String,
    migrationTimeSeconds: Long,
    logVerbose: (String) -> Unit
): List<LegacyMigratable> {
    val folders = getFolderRecords()
    val albumFiles = getAllFileRecords()
    val documents = mutableListOf<LegacyMigratable>()
    logVerbose("Mapping from records to documents for ${this.manifestId}: ${folders.size} folders, ${albumFiles.size} files")

    // The index counts dropped records too, so a null result leaves a gap. With migration time
    // 1000, folders 0, 1 and 2 get 1000, 1001 and 1002 even if folder 1 maps to nothing.
    val albums = folders.mapIndexedNotNull { index, rec ->
        rec.createItemRecord(couchbaseId, migrationTimeSeconds + index, this)?.toAlbumDocument()
    }
    documents.addAll(albums)
    logVerbose("Mapped ${albums.size} albums from ${this.manifestId}")

    val files = mutableListOf<LegacyMigratable>()
    for (fld in folders) {
        val folderFiles = getFileRecordsInFolder(fld.id).mapIndexedNotNull { index, rec ->
            // Records without a readable blob are skipped
            runCatching { rec.firstBlobRecord }.getOrNull()?.let {
                toMediaFile(rec, couchbaseId, migrationTimeSeconds + index, this)
            }?.toDocument()
        }
        logVerbose("Migrating ${folderFiles.size} file/s in album ${fld.id}")
        files.addAll(folderFiles)
    }

    // Only the primary and fake manifests have a trash folder; any other manifest gets no trash id
    // and skips the trash step below.
    val trashId = when (manifestId) {
        ManifestId.PRIMARY.id -> FolderType.TRASH.id
        ManifestId.FAKE.id -> FolderType.SECONDARY_TRASH.id
        else -> ""
    }
    if (trashId.isNotEmpty()) {
        val trashFiles = getFileRecordsInFolder(trashId).mapIndexedNotNull { index, rec ->
            val trashTimestamp = migrationTimeSeconds + index
            // Trash documents are detached from every album, flagged as in trash, and get their
            // own timestamp as the moved-to-trash time.
            toMediaFile(rec, couchbaseId, trashTimestamp, this)?.toDocument()
                ?.copy(albumId = "", isInTrash = true, movedToTrashAt = trashTimestamp)
        }
        logVerbose("Migrating ${trashFiles.size} file/s in trash $trashId")
        files.addAll(trashFiles)
    }

    documents.addAll(files)
    logVerbose("Mapped ${files.size} files from ${this.manifestId}")
    return documents
}
