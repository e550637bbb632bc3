/*
 * A stateless singleton handle: it has no parent, dispose does nothing, and cancelWith always
 * returns false.
 */
package unnamed

object NonDisposableHandle : Releasable3, CancellableJob {
    override val parent: ParentJob? get() = null

    override fun dispose() {}

    override fun cancelWith(cause: Throwable): Boolean = false

    override fun toString(): String = "NonDisposableHandle"
}
