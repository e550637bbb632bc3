/*
 * Declares one read-only Kotlin Duration for implementers to provide.
 */
package unnamed

interface Timed {
    val duration: kotlin.time.Duration
}
