/*
 * Lock contract whose factory returns a CallbackLock only when both callbacks are given, otherwise
 * a DefaultLock.
 */
package unnamed

interface SyncLock {
	fun lock()
	fun unlock()

	companion object {
		fun create(runnable: Runnable?, onInterrupted: ((InterruptedException) -> Unit)?): DefaultLock {
			if (runnable != null && onInterrupted != null) {
				return CallbackLock(runnable, onInterrupted)
			}
			return DefaultLock()
		}
	}
}
