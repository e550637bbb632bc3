/*
 * Thread context element that can be copied or combined with an overwriting element.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface ScopedContext<S>: ThreadContextElement<S> {
    fun copy(): ScopedContext<S>
    fun withOverwrite(overwritingElement: CoroutineContext.Element): CoroutineContext
}
