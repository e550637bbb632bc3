/*
 * Sets up a document store under the two given names, maps SpaceSaverMetaDocument to its mapper,
 * and, after the base open, adds a value index named syncIndex on the default collection over id,
 * isSpaceSaved and lastAccessTime.
 */
package unnamed

import android.content.Context

import com.couchbase.lite.Expression
import com.couchbase.lite.IndexBuilder
import com.couchbase.lite.ValueIndexItem
import com.galtetor.core.rewrite.spacesaver.db.SpaceSaverMetaDocument

class SpaceSaverMetaDb : DocumentStore(
    "spaceSaverDb",
    "space_saver_meta_db",
    mapOf(SpaceSaverMetaDocument::class.java to SpaceSaverMetaDocumentMapper)
) {

    override fun open(context: Context) {
        // The index step runs only after the base open returns, since it uses database.
        super.open(context)
        createSyncIndex()
    }

    // Index creation failures are ignored
    fun createSyncIndex() {
        val valueIndexConfiguration = IndexBuilder.valueIndex(
            ValueIndexItem.expression(Expression.property("id")),
            ValueIndexItem.expression(Expression.property("isSpaceSaved")),
            ValueIndexItem.expression(Expression.property("lastAccessTime"))
        )
        runCatching {
            database.defaultCollection.createIndex("syncIndex", valueIndexConfiguration)
        }
    }

    companion object
}
