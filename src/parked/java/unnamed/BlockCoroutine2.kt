/*
 * Deferred value that does not start active: the block's continuation is built at construction,
 * with this object as both receiver and completion, and is started from onStart.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class BlockCoroutine2<T>(
        parentContext: CoroutineContext,
        block: suspend CoroutineScopeOwner.() -> T
) : DeferredValue<T>(parentContext, active = false) {

    private val coroutine: Continuation<Unit> =
            block.createContinuation(receiver = this, completion = this)

    override fun onStart() {
        coroutine.startUnitCoroutine(this)
    }
}
