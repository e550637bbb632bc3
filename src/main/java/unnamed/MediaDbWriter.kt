package unnamed

import android.content.Context
import androidx.annotation.WorkerThread
import com.couchbase.lite.Expression
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.couchbase.lite.UnitOfWork
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The rewrite migration's media database: the legacy-mapped album and file documents are written
 * here, counted, and replicated to the server by the migration's replication session.
 */
class MediaDbWriter(
    private val context: Context,
    private val couchbaseDb: DocumentStore,
    private val logger: RewriteMigrationLogger
) {
    private val opened = AtomicBoolean(false)

    @WorkerThread
    @Synchronized
    fun open() {
        if (!opened.get()) {
            couchbaseDb.open(context)
            opened.set(true)
        }
    }

    /** Saves the documents in one batch; a failure is thrown to the caller. */
    @WorkerThread
    @Synchronized
    fun insertLegacy(documents: List<LegacyMigratable>) {
        open()
        synchronized(couchbaseDb.database) {
            couchbaseDb.database.inBatch(UnitOfWork<Exception> {
                logger.logMessage("Begin transaction for inserting ${documents.size} migrated documents")
                for (document in documents) couchbaseDb.save(document)
                logger.logMessage("End transaction for inserting ${documents.size} migrated documents")
            })
        }
    }

    /** All documents in the database, migrated or pulled. */
    @WorkerThread
    fun countTotal(): Long {
        open()
        return couchbaseDb.database.defaultCollection.count
    }

    /** The legacy-migrated albums and files. */
    @WorkerThread
    fun countMigrated(): Pair<Int, Int> {
        open()
        return Pair(
            CouchbaseQueries.countSingle(couchbaseDb.countWhere(AlbumDocument::class.java, ::isMigrated)).blockingGet(),
            CouchbaseQueries.countSingle(couchbaseDb.countWhere(MediaFileDocument::class.java, ::isMigrated)).blockingGet()
        )
    }

    fun observeMigrated(): Flowable<Pair<Int, Int>> {
        open()
        return Observables.combineLatest(
            CouchbaseQueries.countObservable(couchbaseDb.countWhere(AlbumDocument::class.java, ::isMigrated)),
            CouchbaseQueries.countObservable(couchbaseDb.countWhere(MediaFileDocument::class.java, ::isMigrated))
        ).toFlowable(BackpressureStrategy.LATEST)
    }

    /** Documents that the migration did not write (pulled from the server). */
    @WorkerThread
    fun countPending(): Int {
        open()
        return countTotal().toInt() - countMigrated().let { it.first + it.second }
    }

    @WorkerThread
    @Synchronized
    fun removeDocuments(documentIds: Set<String>) {
        open()
        synchronized(couchbaseDb.database) {
            couchbaseDb.database.inBatch(UnitOfWork<Exception> {
                documentIds.forEach { couchbaseDb.purge(it) }
            })
        }
    }

    /** Purges every document; returns how many were purged. */
    @WorkerThread
    @Synchronized
    fun purge(): Long {
        open()
        val ids = QueryBuilder.select(SelectResult.property("id"))
            .from(dataSourceOf(couchbaseDb.database))
            .execute()
            .mapNotNull { it.getString("id") }
            .toSet()
        removeDocuments(ids)
        return ids.size.toLong()
    }

    private fun isMigrated(): Expression =
        Expression.property("isLegacyMigrated").equalTo(Expression.booleanValue(true))
}
