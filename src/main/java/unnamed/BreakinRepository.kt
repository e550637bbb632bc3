/*
 * Stores break-in alerts in a Couchbase Lite database and exposes them as Rx streams, newest
 * first. Before each new alert is recorded, the oldest ones beyond MAX_BREAKINS are pruned. Photo
 * files are removed through unique WorkManager jobs keyed by alert id, and only when no other
 * alert points at the same path. Bulk deletes and mark-read run as one database batch under a lock
 * on the database object.
 */
package unnamed

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.couchbase.lite.Expression
import com.couchbase.lite.Ordering
import com.couchbase.lite.Query
import com.couchbase.lite.UnitOfWork
import com.galtetor.core.rewrite.breakin.db.BreakinDocument
import com.galtetor.core.rewrite.breakin.db.BreakinStatDocument
import com.galtetor.core.rewrite.common.worker.DeleteFileWorker
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File

class BreakinRepository(
    private val breakinDb: BreakinDatabase,
    private val workManager: WorkManager
) {

    /**
     * The whole loop sits in one runCatching, so the first failing delete stops the remaining ones
     * without raising an error.
     */
    fun pruneOldest() {
        runCatching {
            targetOrderedBreakins()
                .map { AttemptMapper.toAttempt(it) }
                .forEach { deleteAttemptsAsync(it).blockingAwait() }
        }
    }

    // Oldest alerts beyond MAX_BREAKINS; empty when nothing needs pruning.
    private fun targetOrderedBreakins()
            : List<BreakinDocument> {
        // Sorting newest first makes takeLast pick the oldest alerts: with 17 stored, takeLast(3)
        // returns the three oldest.
        val query = breakinDb.queryAll(BreakinDocument::class.java)
            .orderBy(
                Ordering.expression(Expression.property(PROPERTY_TIME_CAPTURED))
                    .descending()
            )
        return CouchbaseQueries.fetchListSingle(breakinDb, query, BreakinDocument::class.java)
            .map { breakins ->
                val currentSize = breakins.size
                if (currentSize > MAX_BREAKINS) {
                    Logger.logInfo("Pruning breakin data source with current size $currentSize")
                    breakins.takeLast(currentSize - MAX_BREAKINS)
                } else {
                    emptyList()
                }
            }
            .blockingGet()
    }

    @Synchronized
    fun deleteAllBreakinsAsync(): Completable = Completable.fromCallable {
        // Errors are swallowed here, so the Completable completes even when loading or deleting
        // fails.
        runCatching {
            val query = breakinDb.queryAll(BreakinDocument::class.java)
            val breakins = CouchbaseQueries.fetchListSingle<BreakinDocument>(
                breakinDb,
                query,
                BreakinDocument::class.java
            ).blockingGet()
            if (breakins.isNotEmpty()) {
                // File deletion is scheduled only for alerts whose path is non-empty and exists on
                // disk, and it is scheduled before the documents are removed.
                breakins
                    .filter { doc -> doc.photoFileUri?.let { uri -> uri.isNotEmpty() && File(uri).exists() } == true }
                    .forEach { doc -> scheduleFileDelete(doc.id, doc.photoFileUri!!) }
                runInBatch(DeleteAlertsUnitOfWork(breakinDb, breakins))
            }
        }
    }

    @Synchronized
    fun deleteAttemptsAsync(vararg attempts: BreakinAttempt): Completable = Completable.fromCallable {
        // Unlike deleteAllBreakinsAsync, getOrThrow rethrows the failure, so the Completable ends
        // with an error.
        runCatching {
            attempts.forEach { attempt ->
                val uri = attempt.photoFileUri
                // A photo file still referenced by another alert is kept.
                if (uri.isNullOrEmpty() || isMultiRef(attempt).not()) {
                    // The file is taken from photoFile, not from the photoFileUri string that was
                    // checked.
                    attempt.photoFile?.let { scheduleFileDelete(attempt.id, it.absolutePath) }
                }
                // The document is deleted after the reference count check, so that count still
                // includes this alert.
                breakinDb.delete(attempt.id)
            }
        }.getOrThrow()
    }

    fun observeAttempts(limit: Int? = null): Observable<List<BreakinAttempt>> {
        val ordered = breakinDb.queryAll(BreakinDocument::class.java)
            .orderBy(
                Ordering.expression(Expression.property(PROPERTY_TIME_CAPTURED))
                    .descending()
            )
        // With a limit of 5 only the five newest alerts are emitted; null leaves the query
        // unbounded.
        val query: Query = if (limit != null) {
            ordered.limit(Expression.intValue(limit))
        } else {
            ordered
        }
        return CouchbaseQueries.observeList(breakinDb, query, BreakinDocument::class.java).mapListObservable { breakinDoc -> breakinDoc.toAttempt() }.serialize()
    }

    /**
     * Emits null when no alert has that id, otherwise the first match.
     */
    fun getAttempt(id: String): Single<BreakinAttempt?> = Single.fromCallable {
        breakinDb.queryAllWhere(BreakinDocument::class.java, { Expression.property(PROPERTY_ID).equalTo(Expression.string(id)) })
            .let { CouchbaseQueries.fetchListSingle(breakinDb, it, BreakinDocument::class.java) }
            .blockingGet()
            .firstOrNull()
            ?.toAttempt()
    }

    fun countAll(): Single<Int> {
        return breakinDb.countAll(BreakinDocument::class.java)
            .let { CouchbaseQueries.countSingle(it) }
    }

    fun observeStats(): Observable<BreakinStats> {
        return breakinDb.queryAll(BreakinStatDocument::class.java)
            .let { CouchbaseQueries.observeQueryItems(breakinDb, it, BreakinStatDocument::class.java) }
            .map { result -> result.value?.toSummary() ?: BreakinStats(0, false) }
            .distinctUntilChanged()
    }

    fun observeUnreadCount(): Observable<Int> {
        return breakinDb.countWhere(BreakinDocument::class.java, { unreadFilter() })
            .let { CouchbaseQueries.countObservable(it) }
    }

    @Synchronized
    fun markAllReadCompletable(): Completable = Completable.fromCallable {
        // An empty unread list skips the batch entirely.
        breakinDb.queryAllWhere(BreakinDocument::class.java, { unreadWhere() })
            .let { CouchbaseQueries.fetchListSingle(breakinDb, it, BreakinDocument::class.java) }
            .blockingGet()
            .takeIf { it.isNotEmpty() }
            ?.let { responses ->
                runInBatch(MarkReadUnitOfWork(breakinDb, responses))
            }
    }

    @Synchronized
    fun recordBreakin(
        timeCaptured: Long,
        attemptedPin: String,
        photoFilePath: String?,
        isPinType: Boolean
    ): Completable {
        return Completable.fromCallable {
            // The @Synchronized annotation only covers building the Completable; this block holds
            // the repository monitor while the callable runs, covering prune and insert together.
            // Because pruning runs first, 15 stored alerts become 14, then 15 again after the put.
            synchronized(this@BreakinRepository) {
            pruneOldest()

            // Each new alert gets a random id and starts unread.
            BreakinDocument(
                id = DocumentStore.randomId(),
                timeCaptured = timeCaptured,
                isRead = false,
                isPinLockType = isPinType,
                attemptedPin = attemptedPin,
                photoFileUri = photoFilePath
            ).let {
                breakinDb.put(it)
            }
            }
        }
    }

    fun scheduleFileDelete(breakinId: String, filePath: String) {
        // The worker reads the path from the "file_path" input key, and no run constraints are
        // set.
        val request = OneTimeWorkRequest.Builder(DeleteFileWorker::class.java)
            .setInputData(
                Data.Builder()
                    .put("file_path", filePath)
                    .build()
            )
            .setConstraints(Constraints.NONE)
            .build()
        // The unique name per alert id with KEEP ignores a second request while one for the same
        // alert is still pending or running.
        workManager.enqueueUniqueWork(
            "breakin_cleanup_${breakinId}",
            ExistingWorkPolicy.KEEP,
            request
        )
    }

    private fun runInBatch(work: UnitOfWork<Exception>) {
        // Batches are serialized on the database object; failures are logged and not rethrown, so
        // callers complete normally.
        synchronized(breakinDb.database) {
            runCatching { breakinDb.database.inBatch(work) }
                .exceptionOrNull()
                ?.let { Logger.logError(it, "Failed batch operation") }
        }
    }

    private fun BreakinDocument.toAttempt(): BreakinAttempt {
        return AttemptMapper.toAttempt(this)
    }

    private fun unreadFilter() = Expression.property(PROPERTY_READ).equalTo(Expression.booleanValue(false))

    private fun unreadWhere() = Expression.property(PROPERTY_READ).equalTo(Expression.booleanValue(false))

    /**
     * Counts alerts that share this photoFileUri; a count of 2 or more means another alert still
     * uses the file, so it is kept.
     */
    private fun isMultiRef(attempt: BreakinAttempt): Boolean {
        val query = breakinDb.countWhere(BreakinDocument::class.java, { photoUriFilter(attempt) })
        val refs = CouchbaseQueries.countSingle(query).blockingGet()
        return refs > 1
    }

    private fun photoUriFilter(attempt: BreakinAttempt) =
        Expression.property(PROPERTY_PHOTO_FILE_URI).equalTo(Expression.string(attempt.photoFileUri))

    /**
     * Runs inside inBatch and logs the list size before and after deleting each document.
     */
    private class DeleteAlertsUnitOfWork(
        private val db: BreakinDatabase,
        private val list: List<BreakinDocument>
    ) : UnitOfWork<Exception> {
        override fun run() {
            Logger.logInfo("Deleting all breakin alerts " + list.size)
            list.forEach { db.delete(it.id) }
            Logger.logInfo("Deleted all breakin alerts " + list.size)
        }
    }

    /**
     * Writes a copy of each document with isRead set to true.
     */
    private class MarkReadUnitOfWork(
        private val db: BreakinDatabase,
        private val list: List<BreakinDocument>
    ) : UnitOfWork<Exception> {
        override fun run() {
            list
                .map { it.copy(isRead = true) }
                .forEach { db.put(it) }
        }
    }

    companion object {
        /**
         * Alert cap used by pruning.
         */
        private const val MAX_BREAKINS = 14
        /**
         * Property names used in query expressions; they must match the stored document field
         * names.
         */
        private const val PROPERTY_TIME_CAPTURED = "timeCaptured"
        private const val PROPERTY_READ = "isRead"
        private const val PROPERTY_ID = "id"
        private const val PROPERTY_PHOTO_FILE_URI = "photoFileUri"
    }
}
