/*
 * Exposes a LazyJob's result as a ValueProvider2. currentValue casts completedValue() without a
 * check, while loadValueSuspend suspends on await().
 */
package unnamed

import kotlin.coroutines.CoroutineContext

open class DeferredValue<T: Any>(
    parentContext: CoroutineContext,
    active: Boolean
) : LazyJob<T>(parentContext, true, active = active),
    ValueProvider2<T> {

    @Suppress("UNCHECKED_CAST")
    override val currentValue: T
        get() = completedValue() as T

    suspend override fun loadValueSuspend(): T = await()
}
