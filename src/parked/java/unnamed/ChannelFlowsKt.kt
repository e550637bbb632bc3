/*
 * Emits each element received from a channel into a ValueSink. When consume is true, it then
 * passes the channel to resumeWithError, with the failure if one occurred or with null after
 * normal completion.
 */
package unnamed

suspend fun <T> ValueSink<T>.emitAll(channel: ReceiveChannel<T>) = emitAllImpl(channel, true)

private suspend fun <T> ValueSink<T>.emitAllImpl(channel: ReceiveChannel<T>, consume: Boolean) {
    ensureActive(this)
    try {
        val iterator = channel.iterator()
        while (iterator.hasNext()) {
            emit(iterator.next())
        }
    } catch (e: Throwable) {
        if (consume) resumeWithError(channel, e)

        // The error is rethrown after the handoff, so the caller still sees it.
        throw e
    }
    if (consume) resumeWithError(channel, null)
}
