package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * A coroutine context element whose state is installed on the current thread while the coroutine runs there.
 */
interface ThreadContextElement<S> : CoroutineContext.Element {
    /**
     * Installs this element's state for the current thread.
     *
     * @param context the coroutine context including this element.
     * @return the previous state, to be passed to [restoreThreadContext].
     */
    fun updateThreadContext(context: CoroutineContext): S

    /**
     * Restores the state of the current thread.
     *
     * @param context the coroutine context including this element.
     * @param oldState the value returned by the previous invocation of [updateThreadContext].
     */
    fun restoreThreadContext(context: CoroutineContext, oldState: S)
}
