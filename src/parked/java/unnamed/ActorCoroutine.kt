/*
 * A channel-backed coroutine that, on failure, reports the cause to ErrorReporter only when
 * S0().A(cause) returns false and the failure was not already handled.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class ActorCoroutine<E>(
    parentContext: CoroutineContext,
    channel: Ty<E>
) : Uy<E>(parentContext, channel, true, true), ReadableFlow<E> {

    override fun N0(cause: Throwable, handled: Boolean) {
        if (!S0().A(cause) && !handled) {
            ErrorReporter.report(context, cause)
        }
    }

    override fun O0(value: Unit) {
        S0().A()
    }

    override val isActive: Boolean
        get() = super.isActive
}
