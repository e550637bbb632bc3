/*
 * Builds a flow whose collect runs the producer block inside scopedCall, which ties its scope to
 * the collecting coroutine.
 */
package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Runs [block] in a scope bound to the calling coroutine.
suspend fun <R> scopedCall(block: suspend CoroutineScopeOwner.() -> R): R =
  suspendCoroutineUninterceptedOrReturn { uCont ->
    val owner = ChildAwareCoroutine(uCont.context, uCont)
    // Returned through suspendCoroutineUninterceptedOrReturn, so a suspension marker suspends the
    // caller and any other value is the result.
    val result = owner.startUndispatchedOrReturn(owner, block)
    result
  }

fun <R> scopedFlow(block: suspend CoroutineScopeOwner.(ValueSink<R>) -> Unit): Flow2<R> =
  object: Flow2<R> {
    // Each collect runs the block anew in a fresh scope.
    override suspend fun collect(collector: ValueSink<R>) {
      scopedCall {
        block(collector)
      }
    }
  }
