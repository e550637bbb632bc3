package unnamed

/**
 * Simple interface used for any view that contains resources that need to be closed.
 */
interface ClosableResource : BaseView3 {
    /**
     * Called to signal the resources in this view should be closed.
     */
    fun close()
}
