/*
 * Keeps one EventLoop per thread in a thread local. currentOrCreate builds and stores one for the
 * calling thread when none is set, while currentOrNull, reset and setEventLoop only read, clear or
 * replace it.
 */
package unnamed

object EventLoopHolder  {
    val eventLoopLocal = ThreadLocalKt2.createThreadLocal<EventLoop>(
        Bracketed("ThreadLocalEventLoop")
    )

    public fun currentOrNull(): EventLoop? = eventLoopLocal.get()

    public fun currentOrCreate(): EventLoop {
        var queue = eventLoopLocal.get()
        if (queue == null) {
            queue = CurrentThreadFactory.create()
            eventLoopLocal.set(queue)
        }
        return queue
    }
    public fun reset() {
        eventLoopLocal.set(null)
    }

    public fun setEventLoop(eventLoop: EventLoop) {
        eventLoopLocal.set(eventLoop)
    }
}
