package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Base class to be extended by coroutine dispatcher implementations.
 */
public abstract class TaskDispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /** Dispatches [block] for execution in the given [context]. */
    abstract fun dispatchRunnable(context: CoroutineContext, block: Runnable)

    /** Dispatches a yielding [block]; by default the same as [dispatchRunnable]. */
    public open fun dispatchYield(context: CoroutineContext, block: Runnable) {
        // The default treats yields like ordinary dispatches.
        dispatchRunnable(context, block)
    }

    /**
     * Returns `true` if the execution of the coroutine should be performed with [dispatchRunnable] method.
     * The default behavior is to return `true`.
     */
    public open fun requiresDispatch(context: CoroutineContext): Boolean = true

    /**
     * Creates a view of the current dispatcher that limits the parallelism to the given [parallelism] value.
     */
    public open fun limitedParallelism(parallelism: Int): TaskDispatcher {
        // Rejects zero or negative values before wrapping this dispatcher.
        parallelism.requirePositiveParallelism()
        return LimitedDispatcher(this, parallelism)
    }

    /**
     * Lets context[TaskDispatcher] return the interceptor only when it is a TaskDispatcher,
     * otherwise null.
     */
    @OptIn(ExperimentalStdlibApi::class)
    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, TaskDispatcher>(
            ContinuationInterceptor,
            { it as? TaskDispatcher }
    )

    /**
     * Final, because releaseInterceptedContinuation casts back to DispatchedContinuation. Every
     * intercepted continuation must be one.
     */
    final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
            DispatchedContinuation(this, continuation)

    final override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        (continuation as DispatchedContinuation<*>).q()
    }

    override fun toString(): String = "$classSimpleName@$hexAddress"
}
