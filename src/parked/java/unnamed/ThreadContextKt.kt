/*
 * Saves and restores thread-state elements of a coroutine context. updateThreadContext applies
 * them and returns the old state, and restoreThreadContext takes that value back. The element
 * count picks the path: none gives a marker, one element handles itself, and several are recorded
 * in a ContextSnapshot.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

val NO_THREAD_MARKER = Bracketed("NO_THREAD_ELEMENTS")

private val countFunction = CountFunction

private val findElementFunction = FindElementFunction

private val updateStateFunction = UpdateStateFunction

fun restoreThreadContext(
    context: CoroutineContext,
    oldState: Any?
) {
    if (oldState === NO_THREAD_MARKER) {
        return
    }
    if (oldState is ContextSnapshot) {
        oldState.restore(context)
        return
    }
    // Reached only with a single element, so the first one found is the one that was updated.
    val threadState = context.fold(null, findElementFunction) as ThreadStateElement<Any?>
    threadState.restoreThreadContext(context, oldState)
}

/**
 * Yields 0, the lone element, or an Int of 2 or more.
 */
fun countThreadElements(context: CoroutineContext): Any = context.fold(0, countFunction)!!

/**
 * countOrElement may be passed in precomputed to skip a second fold.
 */
fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
    val count = countOrElement ?: countThreadElements(context)
    return when {
        // the context holds no thread state elements
        count === 0 -> NO_THREAD_MARKER
        count is Int -> context.fold(ContextSnapshot(context, count), updateStateFunction)
        else ->
            (count as ThreadStateElement<Any?>).updateThreadContext(context)
    }
}
