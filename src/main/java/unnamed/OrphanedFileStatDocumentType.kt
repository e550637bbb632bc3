/*
 * Describes an aggregate query over FileStorageLocation records. The select list counts the id
 * property and returns vaultType under fixed aliases. fromReader turns each result row into an
 * OrphanedFileStatDocument by reading those same aliases.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.OrphanedFileStatDocument

/** One row per vault type (the query groups by it): how many files match. */
object OrphanedFileStatDocumentType : DocumentModel<OrphanedFileStatDocument> {
    override val modelType: ItemType = FileStorageLocation

    /**
     * The aliases fileCount and vaultType must match the keys that fromReader reads below.
     */
    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.expression(Function.count(Expression.property("id"))).`as`("fileCount"),
        SelectResult.expression(Expression.property("vaultType")).`as`("vaultType")
    )

    /**
     * A row without these keys reads as a count of 0 and as the real vault's type name.
     */
    override fun fromReader(reader: KeyValueStore2): OrphanedFileStatDocument =
        OrphanedFileStatDocument(fileCount = reader.getInt("fileCount", 0), vaultType = reader.getString("vaultType", DecoyMode.REAL.vaultTypeName()))

    /** Aggregates are read-only. */
    override fun toMap(document: OrphanedFileStatDocument): Map<String, Any?> {
        throw UnsupportedOperationException("Orphaned file stat mapper does not support serialization!")
    }
}
