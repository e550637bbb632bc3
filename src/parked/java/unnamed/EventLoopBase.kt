/*
 * Adds delayed scheduling and thread waking on top of AbstractEventLoop. Delayed tasks go to the
 * shared BackgroundExecutor, and subclasses supply the loop thread that unparkThread wakes.
 */
package unnamed

import java.util.concurrent.locks.LockSupport

abstract class EventLoopBase : AbstractEventLoop() {
    open fun scheduleDelayed(now: Long, delayedTask: SchedulingEventLoop.ScheduledTask) {
        BackgroundExecutor.instance.schedule(now, delayedTask)
    }

    fun unparkThread() {
        val thread = getThread()
        // A caller on the loop's own thread is running, not parked, so the unpark and its hook are
        // skipped.
        if (Thread.currentThread() != thread) {
            ParkHooks.beforeUnpark()
            LockSupport.unpark(thread)
        }
    }

    abstract fun getThread(): Thread
}
