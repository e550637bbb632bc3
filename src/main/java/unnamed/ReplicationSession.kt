/*
 * Runs one push-and-pull Couchbase Lite replication and reports its outcome through a Single that
 * carries pull and push counts and the ids whose access was removed. oneTimeSync defers the work
 * to runOneTimeSync. runOneTimeSync checks the account manifest's id against a freshly requested
 * session token, resets the filters, builds the configuration and starts the replicator. Two
 * listeners on the disk executor follow the run: the document listener gathers per-document errors
 * into discardedIds, and logStatus turns status changes into the Single's result. A BatchState
 * flag shared by the catch block and logStatus is set once a guarded path has signalled, so later
 * changes skip it.
 */
package unnamed

import android.content.Context
import com.couchbase.lite.CollectionConfigurationFactory
import com.couchbase.lite.ConflictResolver
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Replicator
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.ReplicatorChange
import com.couchbase.lite.ReplicatorConfigurationFactory
import com.couchbase.lite.ReplicatorType
import com.couchbase.lite.SessionAuthenticator
import com.couchbase.lite.URLEndpoint
import com.couchbase.lite.newConfig
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable

class ReplicationSession(
    private val context: Context,
    private val accountManifestSingle: Single<AccountManifest>,
    private val database: DocumentStore,
    private val endpoint: URLEndpoint,
    private val conflictResolver: ConflictResolver,
    private val pullFilter: ReplicationDocumentFilter,
    private val pushFilter: ReplicationDocumentCounter,
    private val logger: RewriteMigrationLogger
) {
    /**
     * Built on first use and then reused by every sync this session runs.
     */
    private val couchbaseClient: AccountApiClient by lazy { AccountApiClient() }

    /**
     * Nothing runs until subscription, and each subscription builds a new replicator. The ids
     * arrive in runOneTimeSync as controlGroupIds.
     */
    fun oneTimeSync(localOnlyIds: Set<String>): Single<MigrationReplicatorResult> {
        return Single.create {
            runOneTimeSync(localOnlyIds, it)
        }
    }

    private fun runOneTimeSync(
        controlGroupIds: Set<String>,
        emitter: SingleEmitter<MigrationReplicatorResult>
    ) {
        // One instance per run, shared by the catch block and the change listener. Those two paths
        // therefore see each other's signalling.
        val batchState = BatchState()

        try {
            // Verify that id on token matches account manifest
            val couchbaseId = accountManifestSingle
                .blockingGet()
                .profileRecord
                .couchbaseId2
            val couchbaseToken = couchbaseClient
                .requestCouchbaseToken()
                .blockingGet()
            val tokenSessionId = couchbaseToken.couchbaseId
            val sessionToken = couchbaseToken.token

            // A mismatch throws into the catch block, so the Single fails without starting
            // replication.
            if (couchbaseId != tokenSessionId) {
                throw IllegalStateException("Couchbase id mismatch")
            }

            // Used only for the log line, and a missing default collection is reported as 0.
            val dbCount = database.database.defaultCollection?.count ?: 0L

            logger.logMessage("Starting one time sync, documents in db: $dbCount")

            logger.logMessage("Session token: [redacted]")

            CouchbaseLite.init(context)

            // Reset filter counters
            pullFilter.reset()
            // The counters accumulate across runs otherwise, and the final result reads them when
            // the replicator stops.
            pushFilter.resetCount()


            val collectionConfig = CollectionConfigurationFactory.newConfig(
                pullFilter = pullFilter,
                pushFilter = pushFilter,
                conflictResolver = conflictResolver
            )

            // The fourth argument, false, makes the replicator non-continuous. It therefore
            // reaches STOPPED by itself, which is what produces the result.
            val replicatorConfig = ReplicatorConfigurationFactory.newConfig(
                endpoint,
                mapOf(database.database.collections to collectionConfig),
                ReplicatorType.PUSH_AND_PULL,
                false,
                SessionAuthenticator(sessionToken)
            )

            // Keyed by document id, so repeated errors for one document keep only the latest
            // exception. It is written by the document listener and read by logStatus.
            val discardedIds = mutableMapOf<String, CouchbaseLiteException>()

            // Create replicator
            val replicator = Replicator(replicatorConfig)

            // Both listeners are added before start so no early change is missed.
            replicator.addChangeListener(AppExecutors.diskExecutor) {
                logStatus(it, batchState, emitter, discardedIds)
            }


            // Document callback
            replicator.addDocumentReplicationListener(AppExecutors.diskExecutor) {
                var discardCount = 0

                for (replication in it.documents) {
                    val replicationError = replication.error ?: continue

                    val replicationId = replication.id

                    // Forbidden errors on local-only documents and documents
                    // rejected by the pull filter are not counted as errors
                    val isDiscarded = replicationError.code == 10403 &&
                            controlGroupIds.contains(replicationId) ||
                            pullFilter.localOnlyIds.contains(replicationId)

                    if (isDiscarded) {
                        continue
                    }

                    // Counts only the errors kept in this event, for the log line below.
                    discardCount += 1

                    logger.logMessage("Replication error: ${replicationError.code}: ${replicationError.message}")
                    logger.logMessage("   Document ID: $replicationId")

                    discardedIds[replicationId] = replicationError
                }

                logger.logMessage(
                    "Replication event: ${it.documents.size} documents, " +
                            "isPush: ${it.isPush}, errors: $discardCount"
                )
            }

            // Passing true resets the replicator's checkpoint, so the run starts from the
            // beginning.
            replicator.start(true)

            emitter.setDisposable(SingleReplicatorDisposable(replicator, emitter))
        } catch (e: Exception) {
            logger.logMessage("Error performing one time sync: ${e.message}")

            // Skipped when a listener has already signalled the emitter.
            if (!batchState.isActive) {
                emitter.onError(e)
                batchState.isActive = true
            }
        }
    }

    private fun logStatus(
        change: ReplicatorChange,
        batchState: BatchState,
        emitter: SingleEmitter<MigrationReplicatorResult>,
        discardedIds: MutableMap<String, CouchbaseLiteException>
        ) {
        val status = change.status.activityLevel
        val error = change.status.error
        val progress = change.status.progress
        val hasError = error != null

        logger.logMessage(
            "Replicator status: $status, " +
                    "hasError: $hasError, " +
                    "progress: ${progress.completed}/${progress.total}"
        )

        // A replicator-level error fails the Single at once, and the flag makes the later STOPPED
        // change skip its own signalling.
        if (error != null) {
            logger.logMessage("Replication error: ${error.code} / ${error.message}")

            if (!batchState.isActive) {
                emitter.onError(error)
                batchState.isActive = true
            }
        }
        if (status == ReplicatorActivityLevel.STOPPED) {
            logger.logMessage(
                "Finished one time sync. Pushed count: ${pushFilter.documentCount}, " +
                        "pulled count: ${pullFilter.checkedCount}, " +
                        "discarded: ${pullFilter.filteredOutCount}, " +
                        "errors: ${discardedIds.size}"
            )

            // The counters are read when the replicator stops. removedIds is copied into a new set
            // for the result.
            if (!batchState.isActive) {
                if (discardedIds.isNotEmpty()) {
                    emitter.onError(discardedIds.entries.first().value)
                }

                emitter.onSuccess(MigrationReplicatorResult(
                    pullCount = pullFilter.checkedCount,
                    pushCount = pushFilter.documentCount,
                    accessRemovedIds = pullFilter.removedIds.toSet()
                ))

                batchState.isActive = true
            }
        }
    }

    /**
     * Tied to the emitter, so disposing the subscription stops a replicator that is still running.
     * isDisposed mirrors the emitter's own state.
     */
    private class SingleReplicatorDisposable(
        private val replicator: Replicator,
        private val emitter: SingleEmitter<MigrationReplicatorResult>
    ) : Disposable {

        override fun dispose() {
            if (replicator.status.activityLevel != ReplicatorActivityLevel.STOPPED) {
                replicator.stop()
            }
        }

        override fun isDisposed(): Boolean {
            return emitter.isDisposed
        }
    }
}
