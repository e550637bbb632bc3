/*
 * Computes a value once and hands the stored result or error to every later caller. An
 * AtomicInteger moves from init to running to ready or error, and only the thread that wins the
 * compare-and-set runs compute. Other callers, and main-thread callers that find nothing computed
 * yet, block on the object's monitor until the computing thread calls notifyAll. get rethrows a
 * stored error, while invoke returns null for it.
 */
package unnamed

import android.os.Looper
import androidx.annotation.VisibleForTesting
import java.util.concurrent.atomic.AtomicInteger

abstract class ThreadSafeFuture<E> : Lazy<E>, Runnable {

    @VisibleForTesting
    companion object {
        private var mainThread: Thread? = null

        fun findMainThread(): Thread? {
            // Caches the main looper's thread after the first lookup.
            mainThread = mainThread ?: Looper.getMainLooper().thread
            return mainThread
        }

        fun requireMainThread() = findMainThread()!!

        private const val STATE_INIT = 0
        private const val STATE_RUNNING = 1
        private const val STATE_READY = 2
        private const val STATE_ERROR = 999
    }

    /**
     * Holds either the computed value or the thrown Throwable; it is written before state changes,
     * so a reader that sees ready or error also sees it.
     */
    @Volatile
    private var result: Any? = null
    private val state = AtomicInteger(STATE_INIT)

    protected abstract fun compute(): E?

    override val isPresent: Boolean get() = state.get() !in setOf(STATE_INIT, STATE_RUNNING)

    override fun get(): E? {
        // Loops because run may lose the race to another thread; the next pass then sees running
        // and waits.
        while (true) {
            @Suppress("IMPLICIT_CAST_TO_ANY")
            when (state.get()) {
                STATE_INIT -> {
                    // Never compute on the main thread; wait there for another thread to finish.
                    if (isOnMainThread()) {
                        awaitCompletion()
                    } else {
                        run() // self running
                    }
                }
                STATE_RUNNING -> {
                    awaitCompletion()
                }
                STATE_ERROR -> {
                    throw result as Throwable
                }
                STATE_READY -> {
                    return result as E?
                }
            }
        }
    }

    override val invoke: E?
        get() {
            while (true) {
                @Suppress("IMPLICIT_CAST_TO_ANY")
                when (state.get()) {
                    STATE_INIT -> {
                        // Never compute on the main thread; wait there for another thread to finish.
                        if (isOnMainThread()) {
                            awaitCompletion()
                        } else {
                            run() // self running
                        }
                    }
                    STATE_RUNNING -> {
                        awaitCompletion()
                    }
                    STATE_ERROR -> {
                        return null
                    }
                    STATE_READY -> {
                        return result as E?
                    }
                }
            }
        }

    final override fun run() {
        // Only one caller moves init to running; later calls to run do nothing.
        if (state.compareAndSet(STATE_INIT, STATE_RUNNING)) {
            try {
                result = compute()
                state.set(STATE_READY)
            } catch (e: Throwable) {
                result = e
                state.set(STATE_ERROR)
            } finally {
                // Notify waiting threads that we're finished
                notifyWaiters()
            }
        }
    }

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun awaitCompletion() {
        synchronized(this) {
            // Checking inside the lock means notifyAll cannot run between the check and wait, so
            // no wakeup is lost.
            while (!isPresent) {
                (this as java.lang.Object).wait()
            }
        }
    }

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun notifyWaiters() {
        synchronized(this) {
            (this as java.lang.Object).notifyAll()
        }
    }

    private fun isOnMainThread(): Boolean {
        return Thread.currentThread() === requireMainThread()
    }
}
