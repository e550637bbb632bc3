/*
 * Forwards each value emitted into this sink to the wrapped channel's send.
 */
package unnamed

class ChannelCollector<T>(@JvmField val channel: OutgoingChannel<T>): ValueSink<T> {
    override suspend fun emit(value: T) {
        channel.send(value)
    }
}
