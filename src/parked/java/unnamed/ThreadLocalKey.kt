/*
 * Coroutine context key whose equality comes from the ThreadLocal it wraps.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal data class ThreadLocalKey(
    val threadLocal: ThreadLocal<*>
) : CoroutineContext.Key<ContextElementKey<*>>
