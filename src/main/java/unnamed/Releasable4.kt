/*
 * Adds release and close operations to a base view contract.
 */
package unnamed

interface Releasable4 : BaseView2 {
	fun release()

	fun close()
}
