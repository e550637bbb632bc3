/*
 * Suspends to let other coroutines run, but only when the current continuation is a dispatched
 * one; otherwise it returns at once. Cancellation is checked first, so a cancelled job throws
 * before any yield.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun yieldIfNeeded() {
    val context = coroutineContext
    context.ensureActive()
    return suspendCoroutineUninterceptedOrReturn sc@{ c ->
        val cont = c.intercepted() as? DispatchedContinuation<Unit> ?: return@sc Unit
        if (cont.dispatcher.isDispatchNeeded(context)) {
            cont.dispatchYield(context, Unit)
            COROUTINE_SUSPENDED
        } else {
            val yieldContext = YieldContext()
            val union = context + yieldContext
            cont.dispatchYield(union, Unit)
            // When the dispatcher needed no dispatch, the YieldContext flag decides between an
            // undispatched yield and a plain suspension.
            if (yieldContext.hasSwitchedDispatchers) {
                if (cont.yieldUndispatched()) COROUTINE_SUSPENDED else Unit
            } else {
                COROUTINE_SUSPENDED
            }
        }
    }
}
