package unnamed

import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.MutableDocument

/** The database's default collection, which every store keeps its documents in. */
fun dataSourceOf(database: Database): DataSource = DataSource.collection(database.defaultCollection)

/**
 * Writes each field of the map whose value differs from the document's, and returns how many it
 * wrote. A null value for a field the document lacks is no change.
 */
fun applyFields(document: MutableDocument, fields: Map<String, Any?>): Int = fields.count { (key, value) ->
    val current = document.getValue(key)
    val same = if (current is Number && value is Number) current.toDouble() == value.toDouble() else current == value
    if (!same) document.setValue(key, value)
    !same
}
