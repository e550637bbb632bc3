/*
 * Abstract callback that can also be invoked as a function taking a Throwable.
 */
package unnamed

abstract class ErrorCallback : AbstractCallback(), Function1<Throwable, Unit> {
    abstract fun handleError(cause: Throwable?)
}
