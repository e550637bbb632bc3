package unnamed

import android.content.Context
import com.couchbase.lite.CollectionConfigurationFactory
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.Replicator
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.ReplicatorChange
import com.couchbase.lite.ReplicatorConfiguration
import com.couchbase.lite.ReplicatorConfigurationFactory
import com.couchbase.lite.ReplicatorStatus
import com.couchbase.lite.ReplicatorType
import com.couchbase.lite.SessionAuthenticator
import com.couchbase.lite.URLEndpoint
import com.couchbase.lite.newConfig
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The media database replicator: keeps the media database (MediaMetaStore) in step with the sync
 * server at [endpoint]. A continuous push-and-pull replicator runs while the network settings let
 * the vault back up; one-time replications serve the debug screen. Pulled documents pass
 * [filter], the session comes from a sync token of the account, and every change of either
 * replicator is published on [replicatorChanges].
 */
class DebugSettings(
    private val context: Context,
    private val mediaMetaStore: MediaMetaStore,
    private val endpoint: URLEndpoint,
    private val filter: BackupReplicationFilter,
    private val networkMonitor: BackupNetworkMonitor,
    private val analytics: AnalyticsDispatcher
) {
    private val changes: Relay<ReplicatorChange> = PublishRelay.create<ReplicatorChange>().toSerialized()
    private var replicator: Replicator? = null
    private var resetCheckpointOnStart = false

    fun replicatorChanges(): Observable<ReplicatorChange> = changes

    fun observeReplicatorChanges(): Observable<ReplicatorChange> = changes

    fun replicatorStatus(): ReplicatorStatus? = replicator?.status

    fun replicatorConfiguration(): ReplicatorConfiguration? = replicator?.config

    /**
     * Starts the continuous replicator unless it is running or the network settings don't allow
     * backup now. Fetches the session token, so it runs off the main thread.
     */
    @Synchronized
    fun start() {
        val current = replicator
        if (current != null && current.status.activityLevel != ReplicatorActivityLevel.STOPPED) return
        if (!networkMonitor.status.isPrivateCloudAllowed()) return
        val next = Replicator(configuration(ReplicatorType.PUSH_AND_PULL, continuous = true))
        next.addChangeListener(AppExecutors.diskExecutor) { onChange(it) }
        replicator = next
        next.start(resetCheckpointOnStart)
        resetCheckpointOnStart = false
    }

    @Synchronized
    fun stop() {
        replicator?.stop()
    }

    /** Starts the replicator in the background. */
    fun requestStart() {
        Completable.fromAction { start() }.subscribeAndForget()
    }

    /** A joined album's documents come with the next replication. */
    fun startReplication() = requestStart()

    /** Local changes (a new or moved file) are pushed by the running replicator; starts it when stopped. */
    fun requestSync() = requestStart()

    /** The upload workers make sure the uploaded files' records reach the server. */
    fun ensureConnected() = start()

    /** The next start goes through every document again instead of resuming. */
    fun resetCheckpoint() {
        resetCheckpointOnStart = true
    }

    /** After the media database was cleared: stops and forgets the replicator and its checkpoint. */
    @Synchronized
    fun reset() {
        replicator?.stop()
        replicator = null
        resetCheckpointOnStart = true
    }

    /** One replication of [type] from the start; completes when it stops, fails with its error. */
    fun replicateOnce(type: ReplicatorType): Completable = Completable.defer {
        OneShotReplicator(Replicator(configuration(type, continuous = false)), changes).syncOnce()
    }.subscribeOn(SchedulerProvider.io())

    private fun onChange(change: ReplicatorChange) {
        change.status.error?.let {
            analytics.track(AnalyticsEvents.couchbaseReplicatorError, "error" to it.message)
        }
        changes.accept(change)
    }

    private fun configuration(type: ReplicatorType, continuous: Boolean): ReplicatorConfiguration {
        CouchbaseLite.init(context)
        val token = AccountApiClient().requestCouchbaseToken().blockingGet()
        return ReplicatorConfigurationFactory.newConfig(
            endpoint,
            mapOf(mediaMetaStore.database.collections to CollectionConfigurationFactory.newConfig(pullFilter = filter)),
            type,
            continuous,
            SessionAuthenticator(token.token)
        )
    }
}

/** CleanupManager and the work manager debug screen name the replicator MediaDatabaseReplicator. */
typealias MediaDatabaseReplicator = DebugSettings
