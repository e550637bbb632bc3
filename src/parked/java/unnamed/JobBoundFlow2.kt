/*
 * Exposes a delegated ValueHolder as a fusible flow, and fusing passes it to buffer with the
 * requested context, capacity and overflow policy.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class JobBoundFlow2<T>(flow: ValueHolder<T>, private val job: CompletableBase?):
  ValueHolder<T> by flow, Flow2<T>, FusibleFlow<T> {


  override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow2<T> =
    buffer(this, context, capacity, onBufferOverflow)

}
