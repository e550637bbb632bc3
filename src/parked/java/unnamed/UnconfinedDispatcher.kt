package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Never requests dispatch, so blocks run in place; the only dispatch path is the yield case below.
 */
internal object UnconfinedDispatcher : TaskDispatcher() {

    override fun toString(): String = "Dispatchers.Unconfined"

    override fun requiresDispatch(context: CoroutineContext): Boolean = false

    /**
     * Schedules nothing; it only flags the yield context so yield can react.
     */
    override fun dispatchRunnable(context: CoroutineContext, block: Runnable) {
        // Dispatching is only allowed from yield, which puts a YieldContext into the context
        val yieldContext = context[YieldContext]
            ?: throw UnsupportedOperationException(
                "Dispatchers.Unconfined.dispatch function can only be used by the yield function. " +
                        "If you wrap Unconfined dispatcher in your code, make sure you properly delegate " +
                        "isDispatchNeeded and dispatch calls."
            )
        // Tell yield that the dispatcher was unconfined
        yieldContext.dispatcherWasUnconfined = true
    }
}
