package unnamed

/**
 * The app's clock: the device time, corrected by the offset to the server's time once a server
 * response has told it.
 */
open class TimeKeeper {
    @Volatile
    private var offsetMillis = 0L

    fun now(): Long = System.currentTimeMillis() + offsetMillis

    fun nowMillis(): Long = now()

    fun currentTimeMillis(): Long = now()

    /**
     * The request left at [requestedAt] and its answer came at [receivedAt]; the server took it at
     * [serverReceived] and answered at [serverSent] (milliseconds, as header text). The offset is
     * the mean of the two differences; missing or unreadable server times leave the clock as is.
     */
    fun updateServerTime(requestedAt: Long, serverReceived: String?, serverSent: String?, receivedAt: Long) {
        val received = serverReceived?.toLongOrNull() ?: return
        val sent = serverSent?.toLongOrNull() ?: return
        offsetMillis = ((received - requestedAt) + (sent - receivedAt)) / 2
    }
}
