/*
 * Marks a view that can be asked to close itself.
 */
package unnamed

interface ClosableScreen : BaseView2 {
    fun close()
}
