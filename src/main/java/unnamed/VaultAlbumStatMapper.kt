/*
 * Maps aggregate album statistics from a Couchbase Lite query into VaultAlbumStatDocument objects.
 * SELECT_RESULTS defines the aliased columns, and fromReader reads them back by the same alias
 * strings, so the two lists must change together. The mapper is read-only: toMap always throws.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.VaultAlbumStatDocument

object VaultAlbumStatMapper : DocumentModel<VaultAlbumStatDocument> {
    val MODEL_TYPE = AlbumRoute
    /**
     * There are four columns: a count of id, two sums of an isShared equality test (false for
     * private, true for shared), and vaultType selected next to the aggregates.
     */
    val SELECT_RESULTS = arrayOf<SelectResult>(
            SelectResult.expression(Function.count(Expression.property("id")))
                    .`as`("totalAlbumCount"),
            SelectResult.expression(Function.sum(Expression.property("isShared").equalTo(Expression.booleanValue(false))))
                    .`as`("privateAlbumCount"),
            SelectResult.expression(Function.sum(Expression.property("isShared").equalTo(Expression.booleanValue(true))))
                    .`as`("sharedAlbumCount"),
            SelectResult.expression(Expression.property("vaultType"))
                    .`as`("vaultType"))

    override val modelType: ItemType
        get() = MODEL_TYPE

    override val selectResults: Array<SelectResult>
        get() = SELECT_RESULTS

    /**
     * A missing column falls back to 0 for each count and to "private" for vaultType, so a
     * document is still produced.
     */
    override fun fromReader(reader: KeyValueStore2): VaultAlbumStatDocument {
        val totalAlbumCount = reader.getInt("totalAlbumCount", 0)
        val privateAlbumCount = reader.getInt("privateAlbumCount", 0)
        val sharedAlbumCount = reader.getInt("sharedAlbumCount", 0)
        val vaultType = reader.getString("vaultType", "private")
        return VaultAlbumStatDocument(
                totalAlbumCount = totalAlbumCount,
                privateAlbumCount = privateAlbumCount,
                sharedAlbumCount = sharedAlbumCount,
                vaultType = vaultType)
    }

    override fun toMap(document: VaultAlbumStatDocument): Map<String, Any> {
        // Serialization is never supported, so this mapper cannot be used to write documents.
        throw UnsupportedOperationException("Vault album stat mapper does not support serialization!")
    }
}
