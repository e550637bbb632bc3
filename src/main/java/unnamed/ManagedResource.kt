/*
 * Declares a view contract, extending BaseView2, with close and release operations.
 */
package unnamed

interface ManagedResource : BaseView2 {

    fun close()

    fun release()
}
