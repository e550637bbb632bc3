/*
 * Turns rows that select a count of ids plus a type into FileStatDocument values; writing back is
 * unsupported, so toMap always throws.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.FileStatDocument

object FileStatMapper : DocumentModel<FileStatDocument> {
    override val modelType: ItemType = FileStorageLocation

    /**
     * The aliases count and type are the keys fromReader reads, so renaming one side requires
     * renaming the other.
     */
    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.expression(Function.count(Expression.property("id"))).`as`("count"),
        SelectResult.expression(Expression.property("type")).`as`("type")
    )

    override fun fromReader(reader: KeyValueStore2): FileStatDocument {
        // Absent values fall back to a count of 0 and the type photo.
        return FileStatDocument(
            count = reader.getInt("count", 0),
            type = reader.getString("type", "photo")
        )
    }

    override fun toMap(document: FileStatDocument): MutableMap<String, Any> {
        throw UnsupportedOperationException("File stat mapper does not support serialization!")
    }
}
