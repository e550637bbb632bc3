/*
 * Returns a ThreadHandle wrapping the calling thread; no new thread is started.
 */
package unnamed

internal fun create(): ThreadHandle {
    return ThreadWrapper(Thread.currentThread())
}
