/*
 * Wraps a continuation so thread context elements are installed around each resume. ContextMarker
 * is added to the context only if absent. Unless the interceptor is a TaskDispatcher, construction
 * records the old thread-context value in a per-thread slot. resumeWithState first restores and
 * clears that slot. It then updates the context, resumes the delegate, and restores the context
 * afterwards unless an undispatched wrapper says not to.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Continuation wrapper that saves the thread context and restores it around resuming.
 */
@Suppress("InvalidPackageDeclaration")
internal class ThreadLocalCoroutine<T>(context: CoroutineContext, uCont: Continuation<T>) :
        ResumableContinuation<T>(if (context[ContextMarker] == null) context + ContextMarker else context, uCont) {
    private val threadLocalContext = ThreadLocal<Pair<CoroutineContext, Any?>>()

    /**
     * Volatile so that a resume on another thread sees that a value was saved.
     */
    @Volatile
    private var threadLocalIsSet = false

    override fun resumeWithState(state: Any?) {
        if (threadLocalIsSet) {
            threadLocalContext.get()?.let { (ctx, oldValue) -> restoreThreadContext(ctx, oldValue) }
            threadLocalContext.remove()
        }
        val result = ContinuationResults.restoreResult(state, delegate)
        val completeContext = delegate.context
        var undispatchedResult: ThreadLocalCoroutine<*>? = null
        val uCtx = updateThreadContext(completeContext, null)
        if (uCtx != NO_THREAD_MARKER) {
            undispatchedResult = UndispatchedContext.create(delegate, completeContext, uCtx)
        }
        try {
            val state = result as Result<T>
            delegate.resumeWith(state)
        } finally {
            // The restore is skipped only when the wrapper's flag is set but its slot on this
            // thread is already empty.
            if (undispatchedResult == null || undispatchedResult.shouldRestoreContext())
                restoreThreadContext(completeContext, uCtx)
        }
    }

    /**
     * The slot is cleared on every call, so only the first caller on a thread can observe a saved
     * value.
     */
    fun shouldRestoreContext(): Boolean {
        val reset = threadLocalIsSet && threadLocalContext.get() == null
        threadLocalContext.remove()
        return !reset
    }

    fun saveThreadLocalValue(context: CoroutineContext, oldValue: Any?) {
        threadLocalIsSet = true
        threadLocalContext.set(context to oldValue)
    }

    init {
        if (uCont.context[ContinuationInterceptor] !is TaskDispatcher) {
            val oldValue = updateThreadContext(context, null)
            restoreThreadContext(context, oldValue)
            saveThreadLocalValue(context, oldValue)
        }
    }

}
