/*
 * Exposes the coroutine-suspended marker through a static accessor that Java can call.
 */
package unnamed

open class Suspension : SuspensionBase() {
    companion object {
        @JvmStatic
        fun getSuspendedMarker(): Any = CoroutineState.COROUTINE_SUSPENDED
    }
}
