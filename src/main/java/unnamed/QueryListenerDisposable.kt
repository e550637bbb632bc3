/*
 * Disposable for the per-row query stream: dispose runs token removal on the listener's executor,
 * and isDisposed returns whether the emitter is disposed.
 */
package unnamed

import com.couchbase.lite.ListenerToken
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import java.util.concurrent.Executor

internal class QueryListenerDisposable(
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
