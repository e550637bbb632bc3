/*
 * Extends BaseView with release and close, which every implementer must provide.
 */
package unnamed

interface Releasable : BaseView {
    fun release()
    fun close()
}
