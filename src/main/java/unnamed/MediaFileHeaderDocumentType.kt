/*
 * Maps query rows of media file documents to MediaFileHeaderDocument. selectResults asks for five
 * properties, fromReader reads them back by the same keys, and toMap refuses to serialize.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.MediaFileHeaderDocument

/** Reads the few file fields a MediaFileHeaderDocument holds from file documents. */
object MediaFileHeaderDocumentType : DocumentModel<MediaFileHeaderDocument> {
    override val modelType: ItemType = FileStorageLocation

    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("backupState"),
        SelectResult.property("importedAt"),
        SelectResult.property("isInTrash"),
        SelectResult.property("vaultType")
    )

    override fun fromReader(reader: KeyValueStore2): MediaFileHeaderDocument = with(reader) {
        // Three properties have defaults when absent: backupState becomes an empty string,
        // isInTrash becomes false, and vaultType becomes the real vault's type name. id and
        // importedAt are read with no default.
        MediaFileHeaderDocument(
            id = getString("id"),
            backupState = getString("backupState", ""),
            importedAt = getDouble("importedAt"),
            isInTrash = getBoolean("isInTrash", false),
            vaultType = getString("vaultType", DecoyMode.REAL.vaultTypeName())
        )
    }

    /** Headers are read from file documents and never written. */
    override fun toMap(document: MediaFileHeaderDocument): Map<String, Any?> {
        throw UnsupportedOperationException("Media file header mapper does not support serialization!")
    }
}
