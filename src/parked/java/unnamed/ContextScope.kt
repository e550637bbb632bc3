/*
 * Wraps a given coroutine context as a scope, exposing it unchanged and showing it in toString.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class ContextScope(context: CoroutineContext) : CoroutineScopeOwner {
    override val coroutineContext: CoroutineContext = context

    override fun toString(): String = "CoroutineScope(coroutineContext=$coroutineContext)"
}
