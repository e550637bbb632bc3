/*
 * Extends Releasable3 with cancellation by a cause, which returns a Boolean, and an optional
 * parent.
 */
package unnamed

interface CancellableJob : Releasable3 {
    fun cancelWith(cause: Throwable): Boolean

    val parent: CompletableBase?
}
