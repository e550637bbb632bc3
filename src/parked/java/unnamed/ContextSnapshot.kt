/*
 * Fixed-size store of thread state elements and their saved values for one coroutine context,
 * filled by push and replayed by restore.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Saved values of thread context elements, restored in reverse order by [restore].
 */
internal class ContextSnapshot(
    val context: CoroutineContext,
    n: Int
) {
    private var count = 0
    private val values = arrayOfNulls<Any?>(n)
    private val elements = arrayOfNulls<ThreadStateElement<Any?>?>(n)

    fun push(element: ThreadStateElement<*>, value: Any?) {
        // count is the next free slot; more than n pushes throws ArrayIndexOutOfBoundsException.
        values[count] = value
        elements[count] = element as ThreadStateElement<Any?>
        ++count
    }

    fun restore(context: CoroutineContext) {
        for (i in elements.indices.reversed()) {
            elements[i]!!.restoreThreadContext(context, values[i])
        }
    }
}
