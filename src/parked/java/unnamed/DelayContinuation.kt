/*
 * Continuation that, when run, schedules itself after timeMillis through DelayScheduler using the
 * context's delayOf and hands the returned handle to cancelFuture.
 */
package unnamed

private class DelayContinuation<in U, T: U>(
    private val timeMillis: Long,
    uCont: Continuation<U>
) : ResumableContinuation<T>(uCont.context, uCont), Runnable {
    override fun run() {
        cancelFuture(DelayScheduler.schedule(timeMillis, context.delayOf, this))
    }

    override fun nameString(): String = "${super.nameString()}(timeMillis=$timeMillis)"
}
