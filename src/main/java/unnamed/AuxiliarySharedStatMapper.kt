/*
 * Describes a one-row aggregate query over auxiliary shared documents and reads that row into an
 * AuxiliarySharedStatDocument. It only reads; toMap refuses to write.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.AuxiliarySharedStatDocument

object AuxiliarySharedStatMapper : ModelDefinition<AuxiliarySharedStatDocument> {
    /**
     * Each alias here must match a key read in fromReader. Every sum totals a per-row comparison,
     * which serves as a count of the rows that match.
     */
    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.expression(Function.count(Expression.property("id"))).`as`("totalCount"),
        SelectResult.expression(Function.sum(Expression.property("modelType").equalTo(Expression.string(AlbumOverride.type)))).`as`("albumOverrideCount"),
        SelectResult.expression(Function.sum(Expression.property("modelType").equalTo(Expression.string(OverrideModelKind.type)))).`as`("fileOverrideCount"),
        SelectResult.expression(Function.sum(Expression.property("modelType").equalTo(Expression.string(AlbumMemberModelProvider.type)))).`as`("albumMemberCount"),
        SelectResult.expression(Function.sum(Expression.property("modelType").equalTo(Expression.string(FileOrder.type)).and(Expression.property("isShared").equalTo(Expression.booleanValue(true))))).`as`("albumOwnerFileOrderCount")
    )

    override val modelType: ItemType
        get() = super.modelType

    /**
     * The field list comes from AuxiliarySharedTypesGroup.types rather than being declared here.
     */
    override val fieldDescriptors: List<ItemType> get() = AuxiliarySharedTypesGroup.types

    override fun isValidMap(map: Map<String, Any?>): Boolean = super.isValidMap(map)

    override fun fromMap(map: Map<String, Any?>): AuxiliarySharedStatDocument = super.fromMap(map)

    /**
     * An alias missing from the result row reads as 0 instead of failing.
     */
    override fun fromReader(reader: KeyValueStore2): AuxiliarySharedStatDocument = AuxiliarySharedStatDocument(
        totalCount = reader.getInt("totalCount", 0),
        albumOverrideCount = reader.getInt("albumOverrideCount", 0),
        fileOverrideCount = reader.getInt("fileOverrideCount", 0),
        albumMemberCount = reader.getInt("albumMemberCount", 0),
        albumOwnerFileOrderCount = reader.getInt("albumOwnerFileOrderCount", 0)
    )

    /**
     * Always throws, so this mapper cannot be used on any write path.
     */
    override fun toMap(document: AuxiliarySharedStatDocument): Map<String, Any> =
        throw UnsupportedOperationException("Auxiliary shared stat mapper does not support serialization!")
}
