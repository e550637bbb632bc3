/*
 * Carries a Throwable alongside a coroutine context that handles every operation.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class ExceptionContext(
        val exception: Throwable,
        private val delegate: CoroutineContext
) : CoroutineContext by delegate
