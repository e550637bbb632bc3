package unnamed

import java.util.concurrent.Future

/**
 * A simple Disposable that wraps a [Future].
 */
class FutureDisposable(val future: Future<*>) : Releasable3 {
    override fun dispose() {
        // Passing false leaves a task that is already running uninterrupted.
        future.cancel(false)
    }

    override fun toString(): String {
        return "DisposableFutureHandle[$future]"
    }
}
