/*
 * Disposable set by emitBatches: dispose queues the removal of the live query listener token on
 * the listener's executor, and isDisposed simply reports the emitter's state.
 */
package unnamed

import com.couchbase.lite.ListenerToken
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import java.util.concurrent.Executor

internal class BatchListenerDisposable(
    private val emitter: ObservableEmitter<*>,
    private val executor: Executor,
    private val token: ListenerToken
) : Disposable {
    override fun dispose() {
        executor.execute { token.remove() }
    }

    override fun isDisposed(): Boolean {
        return emitter.isDisposed
    }
}
