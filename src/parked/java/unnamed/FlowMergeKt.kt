/*
 * Adds latest-value flow operators. mapLatest emits each action result through transformLatest,
 * which builds a TransformLatestFlow over this flow.
 */
package unnamed

val DEFAULT_CONCURRENCY = parseIntInRange("kotlinx.coroutines.flow.defaultConcurrency", 16, 1, Int.MAX_VALUE)

public fun <T, R> Flow<T>.mapLatest(action: suspend (value: T) -> R): Flow<R> {
    return transformLatest {
        emit(action(it))
    }
}

public fun <T, R> Flow<T>.transformLatest(
    transform: suspend ValueSink<R>.(value: T) -> Unit
): Flow<R> = TransformLatestFlow(transform, this)
