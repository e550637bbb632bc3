/*
 * Cancels the channel with a cause derived from a consumer failure. A CancellationException is
 * passed through, any other throwable is wrapped in one, and null cancels with no cause.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel

internal fun ReceiveChannel<*>.cancelConsumer(cause: Throwable?) = cancel(cause.let {
    val e = it?.let {
        when (it) {
            is CancellationException -> it
            else -> null
        }
    }
    e ?: cause?.let { CancellationException(
            "Channel was consumed, consumer had failed", it
    ) }
})
