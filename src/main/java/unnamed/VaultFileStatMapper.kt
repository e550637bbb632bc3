/*
 * Describes a Couchbase Lite aggregate query over vault files and reads each result row into a
 * stat document. The select columns and fromReader share the same aliases. The mapper only reads:
 * serialization is refused.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.VaultFileStatDocument

object VaultFileStatMapper: DocumentModel<VaultFileStatDocument> {
    private val itemType = FileStorageLocation
    /**
     * The count totals rows with an id, the three sums aggregate per-row comparisons of isShared
     * and isInTrash against a boolean, and vaultType is returned alongside under its own name.
     */
    private val selectColumns: Array<SelectResult> = arrayOf(
        SelectResult.expression(Function.count(Expression.property("id"))).`as`("totalFileCount"),
        SelectResult.expression(Function.sum(Expression.property("isShared").equalTo(Expression.booleanValue(false)))).`as`("privateFileCount"),
        SelectResult.expression(Function.sum(Expression.property("isShared").equalTo(Expression.booleanValue(true)))).`as`("sharedFileCount"),
        SelectResult.expression(Function.sum(Expression.property("isInTrash").equalTo(Expression.booleanValue(true)))).`as`("trashCount"),
        SelectResult.property("vaultType").`as`("vaultType")
    )
    override val modelType get() = itemType
    override val selectResults: Array<SelectResult> get() = selectColumns

    /**
     * Columns absent from the row fall back to 0, and a missing vaultType falls back to "real".
     */
    override fun fromReader(reader: KeyValueStore2): VaultFileStatDocument = VaultFileStatDocument(
        totalFileCount = reader.getInt("totalFileCount", 0),
        privateFileCount = reader.getInt("privateFileCount", 0),
        sharedFileCount = reader.getInt("sharedFileCount", 0),
        trashCount = reader.getInt("trashCount", 0),
        vaultType = reader.getString("vaultType", "real")
    )

    /**
     * Always throws, so this mapper cannot be used to write documents.
     */
    override fun toMap(document: VaultFileStatDocument): Map<String, Any?> =
        throw UnsupportedOperationException("Vault file stat mapper does not support serialization!")
}
