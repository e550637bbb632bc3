/*
 * Adds a single close operation to the BaseView2 contract.
 */
package unnamed

interface CloseableResource : BaseView2 {
    fun close()
}
