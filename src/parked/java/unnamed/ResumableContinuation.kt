package unnamed

import kotlin.coroutines.CoroutineContext

open class ResumableContinuation<in T>(
    context: CoroutineContext,
    @JvmField val delegate: Continuation<T>
) : AbstractCoroutine<T>(context, true, true), CallerFrame {
    final override val callerFrame: CallerFrame? get() = delegate as? CallerFrame

    final override val isScopedCoroutine: Boolean get() = true

    override fun afterResume(state: Any?) {
        // Resumes through the delegate's interceptor with cancellation, while afterCompletion
        // resumes the delegate directly.
        delegate.intercepted().resumeCancellableWith(state.restoreResult(delegate))
    }

    override fun afterCompletion(state: Any?) {
        delegate.resumeWith(state.restoreResult(delegate))
    }
}
