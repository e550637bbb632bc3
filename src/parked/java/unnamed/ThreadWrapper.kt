/*
 * Adapts an existing Thread to ThreadOwnerBase by returning it unchanged.
 */
package unnamed

class ThreadWrapper(private val inner: Thread) : ThreadOwnerBase() {
  override fun getThread() = inner
}
