/*
 * Disposes both subscriptions together, but reports disposal from the emitter's state rather than
 * from either subscription.
 */
package unnamed

import io.reactivex.CompletableEmitter
import io.reactivex.disposables.Disposable

class CombinedDisposable(
    private val first: Disposable,
    private val second: Disposable,
    private val emitter: CompletableEmitter
) : Disposable {
    override fun dispose() {
        first.dispose()
        second.dispose()
    }

    override fun isDisposed(): Boolean = emitter.isDisposed
}
