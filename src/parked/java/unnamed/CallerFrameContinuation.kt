/*
 * Delegates everything to the wrapped TF except context, which is replaced, and callerFrame, the
 * wrapped value when it is a KH.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class CallerFrameContinuation<T>(
    uCont: TF<T>,
    private val actualContext: CoroutineContext
) : TF<T> by uCont, KH {

    private val delegate = uCont

    override val callerFrame: KH?
        get() = delegate as? KH

    override val context: CoroutineContext
        get() = actualContext
}
