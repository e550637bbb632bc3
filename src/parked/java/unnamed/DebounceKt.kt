/*
 * Debounces a flow: each value is emitted only after its timeout passes with no newer value
 * arriving, and the pending value is emitted when the source completes. A producer coroutine sends
 * the source into a channel. A loop then selects between receiving from that channel and a timeout
 * for the held value.
 */
package unnamed

import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.onSuccess
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select

fun <T> Flow3<T>.debounce(timeoutMillis: Long): Flow3<T> {
    require(timeoutMillis >= 0L) { "Debounce timeout should not be negative" }
    // A zero timeout would emit every value anyway, so the flow is returned unchanged.
    return if (timeoutMillis == 0L) {
        this
    } else {
        debounceInternal { timeoutMillis }
    }
}

fun <T> Flow3<T>.debounceInternal(
    timeoutMillisSelector: (T) -> Long
): Flow3<T> = scopedFlow { downstream ->
    val values = produce<Any> {
        // The channel carries Any, so null values travel as NULL_MARKER and are unwrapped before
        // emitting.
        collect { value -> send(value ?: NULL_MARKER) }
    }

    var lastState: Any? = null

    while (true) {
        if (lastState === DONE_MARKER) {
            return@scopedFlow
        }

        var timeout = 0L

        lastState?.let {
            @Suppress("UNCHECKED_CAST")
            timeout = timeoutMillisSelector(if (it === NULL_MARKER) null as T else it as T)
            require(timeout >= 0L) { "Debounce timeout should not be negative" }
            // A value whose own timeout is zero is emitted at once, without waiting.
            if (timeout == 0L) {
                @Suppress("UNCHECKED_CAST")
                downstream.emit(if (lastState === NULL_MARKER) null as T else lastState as T)
                lastState = null // Consume the value
            }
        }
        select<Unit> {
            lastState?.let {
                onTimeout(timeout) {
                    @Suppress("UNCHECKED_CAST")
                    downstream.emit(if (lastState === NULL_MARKER) null as T else lastState as T)
                    lastState = null // Consume the value
                }
            }
            values.onReceiveCatching { value ->
                value
                    // Update current state only when source is not concluded
                    .onSuccess { lastState = it }
                    .onFailure {
                        // A failure with a cause rethrows the source's exception. A plain close
                        // flushes the held value and marks the loop done.
                        it?.let { throw it }
                        lastState?.let { state ->
                            @Suppress("UNCHECKED_CAST")
                            downstream.emit(if (state === NULL_MARKER) null as T else state as T)
                        }
                        lastState = DONE_MARKER
                    }
            }
        }
    }
}
