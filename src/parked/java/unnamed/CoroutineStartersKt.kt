/*
 * Starts coroutines by resuming an intercepted continuation with Unit through
 * resumeCancellableWith. If starting throws, resumeWithFailure hands the error to the given
 * completion as a failed Result and then rethrows it.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

fun resumeWithFailure(completion: Continuation<*>, e: Throwable) {
    completion.resumeWith(Result.failure(e))
    // The rethrow means the caller sees the exception as well as the completion.
    throw e
}

fun Continuation<Unit>.startUnitCoroutine(
    fatalCompletion: Continuation<*>
) {
    try {
        // Intercepting first routes the start through the context's interceptor instead of running
        // it on the calling thread.
        resumeCancellableWith(this.intercepted(), Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithFailure(fatalCompletion, e)
    }

}

fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>) {
    try {
        // Creates the coroutine without running it, so its first resume goes through the
        // interceptor.
        val c: Continuation<Unit> = this.createCoroutineUnintercepted(completion).intercepted()
        resumeCancellableWith(c, Result.success(Unit))
    }
    catch (e: Throwable) {
        resumeWithFailure(completion, e)
    }
}

fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((Throwable) -> Unit)? = null
) {
    try {
        var c0 = this.createCoroutineUnintercepted(receiver, completion);
        var c = c0.intercepted();
        // Passes onCancellation on to resumeCancellableWith; it is null by default.
        resumeCancellableWith(c, Result.success(Unit), onCancellation);
    }
    catch (e: Throwable) {
        resumeWithFailure(completion, e);
    }
}
