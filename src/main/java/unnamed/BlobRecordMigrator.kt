/*
 * Builds a media record from an album record by copying only the extra values the media record
 * also declares, then filling its local fields, and gives null when no shared values remain or the
 * hash is shorter than three characters.
 */
package unnamed

object BlobRecordMigrator {
    fun migrateBlobRecord(fileRecord: AlbumRecord, manifest: RecordStore3): MediaRecord? {
        return createBlobRecord(fileRecord, manifest)
    }

    fun createBlobRecord(fileRecord: AlbumRecord, manifest: RecordStore3): MediaRecord? {
        // Throws IllegalStateException unless the manifest is a StorageManifest, which the later
        // cast relies on.
        check(manifest is StorageManifest) { "Cannot create BlobRecord without attached manifest" }
        ErrorLogger.log("migrateBlobRecord from %s", fileRecord)

        val blobRecord = MediaRecord().apply {
            refresh()
            (manifest as StorageManifest).applyTrackingId(this)

            val newValues = HashMap(fileRecord.extraValues)
            newValues.keys.retainAll(getValues(false).keys)
            newValues.remove(1L)
            newValues.remove(4L)

            // Because apply is inline, this returns null from createBlobRecord itself.
            if (newValues.isEmpty()) {
                return null
            }

            applyValues(HashMap(newValues))
            // The album record declares neither local field, so their legacy values sit in its extras.
            spaceSaverDownloadTime = (fileRecord.extraValues[-2L] as? Number)?.toLong() ?: 0L
            improvedVerificationCounter = (fileRecord.extraValues[-3L] as? Number)?.toInt() ?: 0
            mimetype = MimeTypes.fromFilename(fileRecord.name)
            syncable = fileRecord.syncable
        }

        return if (blobRecord.hash.length < 3) null else blobRecord
    }
}
