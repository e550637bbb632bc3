/*
 * Exception-handling operators for Flow3. catchImpl collects upstream into a wrapping sink,
 * separates downstream failures from upstream ones, and returns only upstream exceptions.
 * catchFlow and retryWhen build wrapper flows on top of it.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

public fun <T> Flow3<T>.catchFlow(action: suspend (ValueSink<T>, Throwable) -> Unit): Flow3<T> = CatchFlow(this, action)

@Suppress("NAME_SHADOWING")
internal suspend fun <T> Flow3<T>.catchImpl(collector: ValueSink<T>): Throwable? {
    // Set by the wrapping collector when the downstream collector throws
    var fromDownstream: Throwable? = null
    return try {
        collect(CatchCollector(collector, { fromDownstream = it }))
        null
    } catch (cause: Throwable) {
        // Exceptions from downstream and from cancellation of this coroutine are not caught
        if (cause.isSameCause(fromDownstream) || cause.isCancellationOf(coroutineContext)) {
            throw cause
        }
        if (fromDownstream != null) {
            // If upstream reports cancellation after a downstream failure, the downstream error is
            // thrown with the cancellation attached as suppressed. Otherwise the upstream cause is
            // thrown with the downstream error suppressed.
            if (cause is CancellationException) {
                fromDownstream!!.addSuppressed(cause)
                throw fromDownstream!!
            }
            cause.addSuppressed(fromDownstream!!)
            throw cause
        }
        // Reached only for a purely upstream failure, which is returned rather than thrown.
        cause
    }
}

internal fun Throwable.isCancellationOf(context: CoroutineContext): Boolean {
    val job = context[Job]
    return job != null && job.isCancelled && isSameCause(job.getCancellationException())
}

internal fun Throwable.isSameCause(other: Throwable?): Boolean = other != null && other == this

public fun <T> Flow3<T>.retryWhen(predicate: suspend (ValueSink<T>, cause: Throwable, attempt: Long) -> Boolean): Flow3<T> =
    RetryWhenFlow(this, predicate)
