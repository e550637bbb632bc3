/*
 * Extends BaseView2 with one close method that implementers must provide.
 */
package unnamed

interface ClosableResource2 : BaseView2 {
  fun close()
}
