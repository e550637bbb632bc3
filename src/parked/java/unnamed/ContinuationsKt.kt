/*
 * Helpers that resume a cancellable continuation or cancel a channel's consumer.
 */
package unnamed

fun <E> CancellableContinuation2<E>.resume(value: E) = ContinuationResumer.resume(this, value)

fun ReceiveChannel<*>.resumeWithError(cause: Throwable?) {
    cancelConsumer(cause)
}
