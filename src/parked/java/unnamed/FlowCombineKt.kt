package unnamed

/** Combines [flow] and [flow2] into one flow that emits the values produced by [transform]. */
@Suppress("UNCHECKED_CAST")
fun <T1, T2, R> combineFlows(flow: Flow3<T1>, flow2: Flow3<T2>, transform: suspend (T1, T2) -> R): Flow3<R> {
    // Values come back as one array in source order, so index 0 is from flow and index 1 from
    // flow2.
    return object : Flow3<R> {
        override suspend fun collect(collector: FlowCollector<R>) {
            combineInternal(collector, arrayOf(flow, flow2), nullArrayFunction()) {
                val it = it as Array<Any?>
                emit(transform(it[0] as T1, it[1] as T2))
            }
        }
    }
}
