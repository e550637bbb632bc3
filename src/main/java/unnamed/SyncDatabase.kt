/*
 * Opens a document store named syncDb that maps FileSyncDocument through FileSyncDocumentMapper,
 * then adds a value index on id, state and syncType to the default collection.
 */
package unnamed

import android.content.Context
import com.couchbase.lite.Expression
import com.couchbase.lite.IndexBuilder
import com.couchbase.lite.ValueIndexItem
import com.galtetor.core.rewrite.sync.model.FileSyncDocument

class SyncDatabase : DocumentStore("syncDb", "sync_meta_db", mapOf(FileSyncDocument::class.java to FileSyncDocumentMapper)) {
    override fun open(context: Context) {
        super.open(context)
        createSyncIndex()
    }

    fun createSyncIndex() {
        // runCatching swallows any exception from index creation, so open completes even when the
        // index cannot be made.
        runCatching {
            val syncIndex = IndexBuilder.valueIndex(
                ValueIndexItem.expression(Expression.property("id")),
                ValueIndexItem.expression(Expression.property("state")),
                ValueIndexItem.expression(Expression.property("syncType"))
            )
            database.defaultCollection.createIndex("syncIndex", syncIndex)
        }
    }
}
