package unnamed

import androidx.annotation.VisibleForTesting
import com.couchbase.lite.Replicator
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.ReplicatorChange
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * A one shot replicator
 *
 * Runs a non-continuous replicator once and completes once it has stopped.
 * An error reported by the replicator is emitted as an error.
 */
@VisibleForTesting
internal class OneShotReplicator(
    private val replicator: Replicator,
    private val replicatorRelay: Relay<ReplicatorChange>
) {
    /**
     * Perform a one time sync with the server. Fails if the replicator is continuous.
     * If any problems occur the returned Completable emits an error.
     */
    fun syncOnce(): Completable {
        // A non-continuous config is required because the Completable only finishes on an error or
        // on STOPPED. Rejecting here means no listener is attached and nothing is started.
        if (replicator.config.isContinuous) {
            return Completable.error(IllegalArgumentException(
                "Blocking replicator is set to continuous."
            ))
        }

        return Completable.create {
            val token = replicator.addChangeListener(AppExecutors.diskExecutor) { change ->
                onReplicatorChange(it, change)
            }

            // Disposing stops the replicator if it is still running and removes the change listener.
            it.setDisposable(CompositeDisposable(
                ReplicatorDisposable(it),
                Disposables.fromAction { token.remove() }
            ))

            // Passing true resets the checkpoint, so this run re-examines every document instead
            // of resuming from the last checkpoint.
            replicator.start(true)
        }
    }

    private fun onReplicatorChange(emitter: CompletableEmitter, change: ReplicatorChange) {

        // Every change is forwarded to the relay, including the error and STOPPED ones, before the
        // emitter terminates.
        replicatorRelay.accept(change)

        change.status.error?.let {
            emitter.onError(it)
            emitter.onComplete()
            return
        }

        if (change.status.activityLevel == ReplicatorActivityLevel.STOPPED) {
            emitter.onComplete()
        }
    }

    inner class ReplicatorDisposable(
        private val emitter: CompletableEmitter
    ) : Disposable {
        override fun dispose() {
            // The replicator is only stopped if it has not already stopped.
            if (replicator.status.activityLevel != ReplicatorActivityLevel.STOPPED) {
                replicator.stop()
            }
        }

        override fun isDisposed(): Boolean {
            return emitter.isDisposed
        }
    }
}
