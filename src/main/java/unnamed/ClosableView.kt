/*
 * Adds a close request to a view, on top of BaseView2.
 */
package unnamed

interface ClosableView : BaseView2 {
    fun close()
}
