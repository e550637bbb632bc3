package unnamed

import kotlin.Result
import kotlinx.coroutines.TimeoutCancellationException

/** Invokes this function with [completion] inside its context and resumes [completion] with the outcome unless it suspended. */
fun <T> (@ExtensionFunctionType (Continuation2<T>) -> Any?).runCatchingInto(completion: Continuation2<T>) {
    val wrapCompletion = completion.asFrame()
    val invocationResult = try {
        val context = completion.context
        // The completion's thread context is installed only for the call, and finally restores it
        // even when invoke throws.
        val oldValue = updateThreadContext(context, null)
        try {
            invoke(wrapCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw is delivered to the completion as a failure instead of reaching the caller.
        wrapCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will resume the completion itself later. Resuming here
    // too would resume it twice.
    if (invocationResult !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        wrapCompletion.resumeWith(Result.success<T>(invocationResult as T))
    }
}

/** Invokes this function with the given [receiver] and [completion] and resumes [completion] with the outcome unless it suspended. */
fun <R, T> (R.(Continuation2<T>) -> Any?).runCatchingIntoWithReceiver(receiver: R, completion: Continuation2<T>) {
    val wrapCompletion = completion.asFrame()
    val invocationResult = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            invoke(receiver, wrapCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        wrapCompletion.resumeWith(Result.failure(e))
        return
    }
    if (invocationResult !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        wrapCompletion.resumeWith(Result.success<T>(invocationResult as T))
    }
}

/** Runs [block] on this continuation and returns its completed value, or [COROUTINE_SUSPENDED] if it has not finished yet. */
fun <T, R> ResumableContinuation<T>.runTracked(receiver: R, block: R.(Continuation2<T>) -> Any?): Any? {
    val result = try {
        block.invoke(receiver, this)
    } catch (e: Throwable) {
        // Exceptions are wrapped so they pass through tryResume like any other outcome.
        FailureResult(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = tryResume(result)
    // UNDECIDED means the continuation has not completed yet, so the caller must suspend.
    if (state === UNDECIDED) return COROUTINE_SUSPENDED
    if (state is FailureResult) throw state.cause
    return state.unwrap()
}

/** Like [runTracked], but a timeout raised for this very continuation returns the block's own result instead of throwing. */
fun <T, R> ResumableContinuation<T>.runTrackedOrSuspend(receiver: R, block: R.(Continuation2<T>) -> Any?): Any? {
    val result = try {
        block.invoke(receiver, this)
    } catch (e: Throwable) {
        FailureResult(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = tryResume(result)
    if (state === UNDECIDED) return COROUTINE_SUSPENDED
    if (state is FailureResult) {
        val cause = state.cause
        // Only a timeout raised for this continuation is tolerated; any other failure is rethrown.
        if (cause !is TimeoutCancellationException || cause.coroutine !== this) {
            throw cause
        }
        // The block's own failure is still thrown; otherwise its value is returned despite the
        // timeout.
        if (result is FailureResult) {
            throw result.cause
        }
        return result
    }
    return state.unwrap()
}
