/*
 * A BaseView2 that must also provide a no-argument close method.
 */
package unnamed

interface ClosableResource3: BaseView2 {
    fun close()
}
