/*
 * Maps a single aggregate query row over break-in documents into a BreakinStatDocument holding the
 * total count and an unread flag. It only reads: toMap always throws, so these stats are never
 * written back.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.breakin.db.BreakinStatDocument

internal object BreakinStatMapper: DocumentModel<BreakinStatDocument> {

    override val modelType = BreakIn

    // Aggregates the total break-in count and whether any of them is still unread
    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.expression(Function.count(Expression.property("id"))).`as`("totalCount"),
        SelectResult.expression(Function.sum(Expression.property("isRead").equalTo(Expression.booleanValue(false)))
            .greaterThanOrEqualTo(Expression.intValue(1))).`as`("hasUnread")
    )

    /**
     * If a column is absent, the count falls back to 0 and the flag to no unread entries.
     */
    override fun fromReader(reader: KeyValueStore2): BreakinStatDocument {
        return BreakinStatDocument(
            totalCount = reader.getInt("totalCount", 0),
            hasUnread = reader.getBoolean("hasUnread", false)
        )
    }

    override fun toMap(document: BreakinStatDocument): Map<String, Any?> {
        throw UnsupportedOperationException("Breakin stat mapper does not support serialization!")
    }
}
