/*
 * Pairs flow with an optional job, delegating Bz2 to flow and forwarding collect to it unchanged;
 * c passes this wrapper to Dz2.e along with the given context, capacity and overflow setting.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Read-only view of [flow]; collection is forwarded unchanged.
 */
class JobBoundFlow<T>(
    @JvmField val flow: Bz2<T>,
    @JvmField val job: KB0?,
): Bz2<T> by flow, Yi0<T>, dm0<T> {
    override fun c(context: CoroutineContext, capacity: Int, onBufferOverflow: wq): Yi0<T> =
        Dz2.e(this, context, capacity, onBufferOverflow)

    override suspend fun collect(collector: Zi0<T>) {
        flow.collect(collector)
    }
}
