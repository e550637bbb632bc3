/*
 * Starts producer coroutines whose block sends into a channel, and returns that coroutine as the
 * receiving end. awaitClose2 lets a producer suspend until it is closed and then run cleanup.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the producer is closed, then runs [block].
 */
suspend fun ReadableFlow<*>.awaitClose2(block: () -> Unit) {
    // Fails unless the caller's coroutine context holds this exact flow under CompletableBase.Key,
    // meaning the call runs inside the producer itself.
    coroutineContext[CompletableBase.Key] === this || throw IllegalStateException("awaitClose() can only be invoked from the producer context")
    try {
        suspendCancellableCoroutine { cont: CancellableContinuation<Unit> ->
            invokeOnClose { cont.resume(Unit) }
        }
    } catch (e: Throwable) {
        block()
        throw e
    }
    block()
}

fun <E> CoroutineScopeOwner.produce(context: CoroutineContext = EmptyCoroutineContext, capacity: Int = 0, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND, start: StartMode = StartMode.DEFAULT, onCompletion: ((Throwable?) -> Unit)? = null, block: suspend ReadableFlow<E>.() -> Unit): ReceiveChannel<E> {
    val channel = createChannel(capacity, onBufferOverflow)
    val newContext = CoroutineContexts.newCoroutineContext(this, context)
    val coroutine = ActorCoroutine<E>(newContext, channel)
    // Attached before start, so the handler is in place even if the coroutine finishes at once.
    onCompletion?.let { coroutine.invokeOnCompletion(it) }
    coroutine.start(start, coroutine, block)
    // The coroutine itself serves as the returned ReceiveChannel.
    return coroutine
}

/**
 * Convenience overload that suspends on overflow, starts in default mode and registers no
 * completion handler.
 */
fun <E> CoroutineScopeOwner.produce(context: CoroutineContext = EmptyCoroutineContext, capacity: Int = 0, block: suspend ReadableFlow<E>.() -> Unit): ReceiveChannel<E> =
    produce(context, capacity, BufferOverflow.SUSPEND, StartMode.DEFAULT, null, block)
