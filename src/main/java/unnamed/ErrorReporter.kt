package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.CoroutineContext

/** Hands an exception a coroutine could not deliver to the context's exception handler. */
@OptIn(InternalCoroutinesApi::class)
object ErrorReporter {
    @JvmStatic fun handleException(context: CoroutineContext, exception: Throwable) = handleCoroutineException(context, exception)
    @JvmStatic fun report(context: CoroutineContext, exception: Throwable) = handleException(context, exception)
}
