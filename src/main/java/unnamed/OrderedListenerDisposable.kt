/*
 * Disposable set by emitOrdered: dispose posts the removal of the listener token to that
 * listener's executor, and isDisposed reflects only the emitter, not whether the removal ran.
 */
package unnamed

import com.couchbase.lite.ListenerToken
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import java.util.concurrent.Executor

internal class OrderedListenerDisposable(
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
