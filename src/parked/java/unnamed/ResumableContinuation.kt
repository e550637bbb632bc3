package unnamed

import kotlin.coroutines.CoroutineContext

open class ResumableContinuation<in T>(
    context: CoroutineContext,
    @JvmField val delegate: Continuation<T>
) : AbstractCoroutine<T>(context, true, true), CallerFrame {
    final override val callerFrame: CallerFrame? get() = delegate as? CallerFrame

    final override val isScopedCoroutine: Boolean get() = true

    override fun afterResume(state: Any?) {
        // Resumes the delegate directly, as the coroutine completes in its own context, while
        // afterCompletion, which may run on another thread, resumes through the delegate's
        // interceptor with cancellation.
        delegate.resumeWith(state.restoreResult(delegate))
    }

    override fun afterCompletion(state: Any?) {
        delegate.intercepted().resumeCancellableWith(state.restoreResult(delegate))
    }
}
