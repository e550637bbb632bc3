package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.internal.ChildCancelledException

/**
 * Treats a [ChildCancelledException] from a child as handled; other causes go to [handleCancellation].
 */
class ChildAwareCoroutine<T>(
    context: CoroutineContext,
    uCont: TF<in T>,
) : ResumableContinuation<T>(context, uCont) {

    override fun handleChildCancellation(cause: Throwable) =
        if (cause is ChildCancelledException) true else handleCancellation(cause)
}
