/*
 * Reads a single row of three order counts through the ModelDefinition interface. The counts cover
 * album orders and file orders, and file orders are split by their isShared flag. Each select
 * column sums a comparison on modelType, and for file orders also on isShared. It is aliased to
 * the exact key that fromReader then reads back. The mapper only reads: writing through toMap
 * always throws.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.CustomOrderStatDocument

object OrderStatMapper : ModelDefinition<CustomOrderStatDocument> {
    override val fieldDescriptors: List<ItemType> get() = OrderTypeCustom.types
    /**
     * The keys read here must match the aliases in orderStatColumns character for character.
     * Renaming one side alone breaks the link between them.
     */
    override fun fromReader(reader: KeyValueStore2): CustomOrderStatDocument =
        CustomOrderStatDocument(
            albumOrderCount = reader.getInt("albumOrderCount", 0),
            unsharedFileOrderCount = reader.getInt("unsharedFileOrderCount", 0),
            sharedFileOrderCount = reader.getInt("sharedFileOrderCount", 0),
        )

    /**
     * Any attempt to serialize a CustomOrderStatDocument through this definition fails at run
     * time.
     */
    override fun toMap(document: CustomOrderStatDocument): Map<String, Any?> {
        throw UnsupportedOperationException("Custom sort stat mapper does not support serialization!")
    }

    /**
     * The two file columns differ only in the boolean compared against isShared. The album column
     * checks modelType alone.
     */
    private val orderStatColumns =
        arrayOf<SelectResult>(
            SelectResult.expression(
                Function.sum(
                    Expression.property("modelType").equalTo(Expression.string(AlbumOrder.type)),
                ),
            ).`as`("albumOrderCount"),
            SelectResult.expression(
                Function.sum(
                    Expression.property("modelType")
                        .equalTo(Expression.string(FileOrder.type))
                        .and(Expression.property("isShared").equalTo(Expression.booleanValue(false))),
                ),
            ).`as`("unsharedFileOrderCount"),
            SelectResult.expression(
                Function.sum(
                    Expression.property("modelType")
                        .equalTo(Expression.string(FileOrder.type))
                        .and(Expression.property("isShared").equalTo(Expression.booleanValue(true))),
                ),
            ).`as`("sharedFileOrderCount"),
        )

    /**
     * The getter hands out the same array instance on every access, so a caller that changes an
     * element alters every later query built from it.
     */
    override val selectResults: Array<SelectResult> get() = orderStatColumns
}
