/*
 * A view contract that adds only a close operation to BaseView2.
 */
package unnamed

interface CloseableView : BaseView2 {
    fun close()
}
