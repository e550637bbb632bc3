/*
 * Resumes coroutine continuations either by handing them to their dispatcher or by running them
 * inline on the thread-local unconfined event loop. resumeCancellableWith chooses the path.
 * yieldUndispatched takes the inline path only when other unconfined work is queued.
 * executeUnconfined either queues onto a loop that is already running or starts one through
 * runUnconfinedEventLoop, which drains it. Whenever execution is deferred, the result travels in
 * _state and resumeMode.
 */
package unnamed

fun <T> Continuation<T>.resumeCancellableWith(
    result: Result<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    when (this) {
        is DispatchedContinuation -> {
            val state = result.wrapResult(onCancellation)
            // State and mode are stored before dispatch so that the dispatched task can find them.
            if (dispatcher.isDispatchNeeded(context)) {
                _state = state
                resumeMode = MODE_CANCELLABLE
                dispatcher.dispatch(context, this)
            } else {
                executeUnconfined(state, MODE_CANCELLABLE) {
                    val job = context[Job]
                    if (job != null && !job.isActive) {
                        // The job is already cancelled: resume with its cancellation exception
                        val cause = job.getCancellationException()
                        cancelCompletedResult(state, cause)
                        resumeWith(Result.failure(cause))
                    } else {
                        // Resume directly within the continuation's thread context
                        val context = continuation.context
                        val oldValue = updateThreadContext(context, countOrElement)
                        // A completion is tracked only if thread-context elements were installed.
                        // The finally block restores them unless that completion reports
                        // otherwise.
                        val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
                            continuation.updateUndispatchedCompletion(context, oldValue)
                        } else {
                            null
                        }
                        try {
                            continuation.resumeWith(result)
                        } finally {
                            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                                restoreThreadContext(context, oldValue)
                            }
                        }
                    }
                }
            }
        }
        else -> resumeWith(result)
    }
}

fun DispatchedContinuation<in Unit>.yieldUndispatched(): Boolean =
    executeUnconfined(Unit, MODE_CANCELLABLE, doYield = true) {
        run()
    }

private inline fun DispatchedContinuation<*>.executeUnconfined(
    contState: Any?, mode: Int, doYield: Boolean = false,
    block: () -> Unit
): Boolean {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    // Returning false tells the caller no yield happened because nothing else was queued.
    if (doYield && eventLoop.isUnconfinedQueueEmpty()) return false
    // Returning true means the work was queued instead of run now.
    return if (eventLoop.isUnconfinedLoopActive) {
        // When unconfined loop is active -- dispatch continuation for execution to avoid stack overflow
        _state = contState
        resumeMode = mode
        eventLoop.dispatchUnconfined(this)
        true
    } else {
        // Dispatch to unconfined eventloop
        runUnconfinedEventLoop(eventLoop, block = block)
        false
    }
}
inline fun DispatchedTask<*>.runUnconfinedEventLoop(
    eventLoop: EventLoop,
    block: () -> Unit
) {
    // The use count is raised before block and lowered in finally, so it stays balanced even when
    // block or a queued event throws.
    eventLoop.incrementUseCount(unconfined = true)
    try {
        block()
        while (true) {
            // break when all unconfined continuations where executed
            if (!eventLoop.processUnconfinedEvent()) break
        }
    } catch (e: Throwable) {
        // Report it as a fatal exception.
        handleFatalException(e, null)
    } finally {
        eventLoop.decrementUseCount(unconfined = true)
    }
}
val UNDEFINED: Symbol = Symbol("UNDEFINED")
@JvmField
val REUSABLE_CLAIMED: Symbol = Symbol("REUSABLE_CLAIMED")
