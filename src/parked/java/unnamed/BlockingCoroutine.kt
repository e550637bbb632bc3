/*
 * Runs a coroutine that the calling thread waits on. joinBlocking drains the optional event loop
 * and parks between events until the coroutine completes. afterCompletion unparks that thread when
 * another thread finishes the coroutine. The result is then returned, or the exceptional cause is
 * rethrown.
 */
package unnamed

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

class BlockingCoroutine<T>(
		parentContext: CoroutineContext,
		private val blockedThread: Thread,
		private val eventLoop: EventLoop?
) : AbstractCoroutine<T>(parentContext, true, true) {
	override val isScopedCoroutine: Boolean get() = true

	override fun afterCompletion(state: Any?) {
		if (Thread.currentThread() != blockedThread) {
			ParkingHooks.current()
			LockSupport.unpark(blockedThread)
		}
	}

	fun joinBlocking(): T {
		ParkingHooks.current()
		try {
			eventLoop?.incrementUseCount()
			try {
				while (true) {
					// An interrupt cancels the coroutine, then surfaces as InterruptedException.
					if (Thread.interrupted()) throw InterruptedException().also { cancelCoroutine(it) }
					// With no event loop the park time is unbounded, so only an unpark, an
					// interrupt or a spurious wakeup resumes the loop.
					val parkNanos = eventLoop?.processNextEvent() ?: Long.MAX_VALUE
					// check for completion before parking the thread
					if (isCompleted) break
					ParkingHooks.current()
					LockSupport.parkNanos(this, parkNanos)
				}
			} finally {
				eventLoop?.decrementUseCount()
			}
		} finally {
			ParkingHooks.current()
		}
		val state = CompletionStates.unwrap(currentState())
		(state as? CompletedExceptionally)?.let { throw it.cause }
		@Suppress("UNCHECKED_CAST")
		return state as T
	}
}
