/*
 * Declares a Yi0 that can be re-created through fuse with a different coroutine context, capacity
 * and overflow setting. Every parameter has a default, so a caller passes only the values it
 * changes.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface FusingFlow<T> : Yi0<T> {
    fun fuse(context: CoroutineContext = EmptyCoroutineContext, capacity: Int = -3, onBufferOverflow: wq = wq.SUSPEND): Yi0<T>
}
