/*
 * Declares frame scheduling on a continuation; dispatchDelayed forwards its three arguments
 * unchanged to the object from getDelay.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface Delay {
    fun scheduleFrame(timeMillis: Long, continuation: DelayContinuation<Unit>)

    /**
     * Falls back to the default delay implementation.
     */
    fun dispatchDelayed(timeMillis: Long, block: Runnable, context: CoroutineContext): ChildHandle {
        return getDelay().dispatchDelayed(timeMillis, block, context)
    }
}
