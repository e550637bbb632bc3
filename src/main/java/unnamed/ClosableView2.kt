/*
 * Extends BaseView3 with one close() operation that every implementer must provide.
 */
package unnamed

interface ClosableView2 : BaseView3 {
    fun close()
}
