/*
 * Applies transform to each upstream value but keeps only the newest run alive. On each new value,
 * the previous run is cancelled and awaited before the next one launches, so runs never overlap.
 * All runs share the scope opened by runScoped.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.internal.ChildCancelledException

class TransformLatestFlow<T, R>(
    private val transform: suspend (ValueSink<R>, T) -> Unit,
    flow: Flow3<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -2,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : AbstractChannelFlow<T, R>(flow, context, capacity, onBufferOverflow) {

    /**
     * Fusion keeps the same transform and upstream, changing only the context, capacity and
     * overflow policy.
     */
    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow2<R> =
        TransformLatestFlow(transform, flow, context, capacity, onBufferOverflow)

    override suspend fun flowCollect(collector: ValueSink<R>) {
        runScoped {
            // Holds the run for the latest value; it is null before the first value arrives.
            var job: CompletableBase? = null
            flow.collect(object : ValueSink<T> {
                override suspend fun emit(value: T) {
                    // Cancel the transform started for the previous value and wait for it to finish
                    job?.let {
                        it.cancel(ChildCancelledException())
                        it.join()
                    }
                    job = launch(start = StartMode.UNDISPATCHED) { transform.invoke(collector, value) }
                }
            })
        }
    }
}
