package unnamed

import android.content.Context
import androidx.annotation.WorkerThread
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.couchbase.lite.UnitOfWork
import com.galtetor.core.rewrite.spacesaver.db.SpaceSaverMetaDocument
import java.util.concurrent.atomic.AtomicBoolean

class SpaceSaverDbWriter(
    private val context: Context,
    private val couchbaseDb: DocumentStore,
    private val logger: RewriteMigrationLogger
) {
    /**
     * This flag is set once open() succeeds, after which open() does nothing, so the store is
     * opened at most once per writer.
     */
    private val closed = AtomicBoolean(false)

    @WorkerThread
    @Synchronized
    fun open() {
        if (!closed.get()) {
            couchbaseDb.open(context)
            closed.set(true)
        }
    }

    @WorkerThread
    @Synchronized
    fun insertMetaDocuments(metaDocuments: List<SpaceSaverMetaDocument>) {
        // Calling open() here is safe because the @Synchronized monitor is reentrant for the same
        // thread.
        open()
        couchbaseDb.runCatching {
            // This locks the same database object as deleteAll, so the two batches cannot
            // interleave.
            synchronized(database) {
                runCatching {
                    // All saves run in one batch. A failure is logged and rethrown to the caller.
                    database.inBatch(UnitOfWork<Exception> {
                        logger.logMessage("Begin transaction for inserting ${metaDocuments.size} space saver meta documents")
                        for (document in metaDocuments)
                            couchbaseDb.save(document)
                        logger.logMessage("End transaction for inserting ${metaDocuments.size} space saver meta documents")
                    })
                }.onFailure { ErrorLogger.logError(it, "Failed batch operation") }.getOrThrow()
            }
        }.getOrThrow()
    }

    @WorkerThread
    fun deleteAll(): Long {
        this.open()
        val query = QueryBuilder.select(SelectResult.property("id"))
            .from(dataSourceOf(couchbaseDb.database))
            .execute()
        var count = 0L

        synchronized(couchbaseDb.database) {
            runCatching {
                couchbaseDb.database.inBatch(UnitOfWork<Exception> {
                    for (result in query) {
                        result.getString("id")?.let {
                            // Rows without an id are skipped and are not counted.
                            couchbaseDb.purge(it)
                            count++
                        }
                    }
                })
            }.onFailure {
                ErrorLogger.logError(it, "Failed batch operation")
                count = 0L
            }
        }


        // If the batch fails, it is rolled back and the count is zero.
        return count
    }
}
