/*
 * Abstract function of a nullable Throwable, with an abstract handleCancellation hook.
 */
package unnamed

abstract class CancellationHandler : (Throwable?) -> Unit {
    abstract fun handleCancellation(cause: Throwable?)
}
