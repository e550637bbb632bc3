/*
 * Runs a block under an optional lock, then runs the cleanup callback and releases the lock even
 * when the block throws.
 */
package unnamed

import java.util.concurrent.locks.ReentrantLock

fun <R> ReentrantLock?.runLocked(
    runLocked: () -> R,
    function: (() -> Unit)? = null,
): R =
    try {
        this?.lock()
        runLocked()
    } finally {
        function?.invoke()
        // The check skips unlock when the receiver is null or the lock was never taken, which
        // would otherwise throw IllegalMonitorStateException.
        if (this?.isHeldByCurrentThread == true) {
            this.unlock()
        }
    }
