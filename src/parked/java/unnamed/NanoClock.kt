/*
 * Clock whose millis comes from System.nanoTime, truncated by integer division.
 */
package unnamed

internal object NanoClock : NonIdealizedClock() {
    override val millis: Long
        get() = System.nanoTime() / 1_000_000L
}
