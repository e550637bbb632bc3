package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends the caller for [timeMillis] milliseconds. Non-positive values return at once,
 * [Long.MAX_VALUE] suspends until the coroutine is cancelled.
 */
public suspend fun delayMillis(
    timeMillis: Long,
) {
    if (timeMillis <= 0) return // don't delay
    return suspendCancellableCoroutine sc@ { cont: CancellableContinuation<Unit> ->
        // if timeMillis == Long.MAX_VALUE then just wait forever like awaitCancellation, don't schedule.
        if (timeMillis < Long.MAX_VALUE) {
            // Uses the context's interceptor when it is a DelayScheduler, otherwise the default
            // scheduler. The continuation resumes only when the scheduled frame fires, or on
            // cancellation.
            cont.context.delayOf()
                .scheduleFrame(timeMillis, cont)
        }
    }
}


/**
 * Non-positive durations return at once. A positive duration under one millisecond still waits 1
 * ms, so 0.3 ms and 1.5 ms both become 1.
 */
public suspend fun delayDuration(
    duration: Duration
) {
    delayMillis(
        duration.toMillisForDelay()
    )
}


public inline fun CoroutineContext.delayOf(): DelayScheduler =
    get(ContinuationInterceptor) as? DelayScheduler ?: DefaultDelays.getDelay()


/** Whole milliseconds of a positive duration, at least 1; 0 otherwise. */
public fun Duration.toMillisForDelay(): Long =
    if (this.isPositive()) toLong(DurationUnit.MILLISECONDS).coerceAtLeast(1L)
    else 0L


/** Suspends until the coroutine is cancelled. */
public suspend fun awaitCancellation(): Nothing = suspendCancellableCoroutine {  }
