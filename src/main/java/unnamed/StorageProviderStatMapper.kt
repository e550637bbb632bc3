/*
 * Maps a Couchbase Lite aggregate query row into storage provider statistics and supports reading
 * only. The select results declare three aliased columns. fromReader reads those columns back
 * under the same aliases, and toMap refuses to serialize.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.StorageProviderStatDocument

object StorageProviderStatMapper : DocumentModel<StorageProviderStatDocument> {
    override val modelType: ModelType = FileStorageLocation

    /**
     * Counts id values, then sums two per-row boolean tests: provider having no value, and
     * provider equal to "backblaze".
     */
    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.expression(Function.count(Expression.property("id")))
            .`as`("backedUpCount"),
        SelectResult.expression(Function.sum(Expression.property("provider").isNotValued()))
            .`as`("unknownCount"),
        SelectResult.expression(
            Function.sum(Expression.property("provider").equalTo(Expression.string("backblaze")))
        ).`as`("backblazeCount")
    )

    /**
     * Keys must match the aliases above exactly, and each read passes 0 as the fallback value.
     */
    override fun fromReader(reader: DocumentReader): StorageProviderStatDocument {
        return with(reader) {
            StorageProviderStatDocument(
                backedUpCount = getInt("backedUpCount", 0),
                unknownCount = getInt("unknownCount", 0),
                backblazeCount = getInt("backblazeCount", 0)
            )
        }
    }

    /**
     * Always throws, so this mapper can read query results but never persist one.
     */
    override fun toMap(document: StorageProviderStatDocument): Map<String, Any?> {
        throw UnsupportedOperationException("Storage provider stat mapper does not support serialization!")
    }
}
