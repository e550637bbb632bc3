/*
 * Wraps a failure cause with a flag that moves from unhandled to handled at most once. The flag is
 * a volatile Int that changes only through a shared AtomicIntegerFieldUpdater, so concurrent
 * callers see one winner.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

open class HandledFailure(
    @JvmField val cause: Throwable,
    handled: Boolean = false
) {
    // Updated only through handledUpdater: 0 = unhandled, 1 = handled
    @Volatile
    private var _handled: Int = if (handled) 1 else 0

    val isHandled: Boolean get() = handledUpdater.get(this) != 0
    /**
     * Returns true only for the first caller that finds 0. Later calls, and every call on an
     * instance built with handled = true, return false.
     */
    fun tryMarkHandled(): Boolean = handledUpdater.compareAndSet(this, 0, 1)

    override fun toString(): String = "$classSimpleName[$cause]"

    private companion object {
        val handledUpdater: AtomicIntegerFieldUpdater<HandledFailure> =
            AtomicIntegerFieldUpdater.newUpdater(HandledFailure::class.java, "_handled")
    }
}
