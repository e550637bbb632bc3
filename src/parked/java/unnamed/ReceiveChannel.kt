/*
 * Declares the receiving side of a channel: suspending and immediate receives, cancellation,
 * iteration and a select clause.
 */
package unnamed

import java.util.concurrent.CancellationException

interface ReceiveChannel<out E> {
    suspend fun receive(): E
    suspend fun receiveCatching(): Segment2<E>
    fun cancel(cause: CancellationException?)
    fun iterator(): SuspendIterator<E>
    val onReceiveSelect: TypeMarkerHolder<Segment2<E>>
    fun tryReceive(): Any
}
