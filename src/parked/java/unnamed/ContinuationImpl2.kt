/*
 * Continuation base that keeps its coroutine context and caches an intercepted version of itself.
 * intercepted() computes and stores that wrapper once. releaseIntercepted hands a distinct wrapper
 * back to the same context element, then marks the cache as ReleasedContinuation.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.d

internal abstract class ContinuationImpl2(
    completion: Continuation2<Any?>?,
    private val _context: CoroutineContext?
) : ContinuationBase(completion) {

    constructor(completion: Continuation2<Any?>?) : this(completion, completion?.context)

    /**
     * Throws if the instance was built with a null context, for example through the secondary
     * constructor with a null completion.
     */
    override val context: CoroutineContext
        get() = _context!!


    @Transient
    private var intercepted: Continuation2<Any?>? = null

    // Falls back to this continuation itself when the context has no interceptor
    fun intercepted(): Continuation2<Any?> =
            intercepted
                    ?: (context[d.z8]?.s(this) ?: this).also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        if (intercepted != null && intercepted !== this) {
            context[d.z8]!!.Z(intercepted)
        }
        this.intercepted = ReleasedContinuation
    }
}
