/*
 * A view contract that adds one close operation to BaseView3.
 */
package unnamed

interface ResourceCloser : BaseView3 {
    fun close()
}
