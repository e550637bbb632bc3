/*
 * Decides per event whether it should be sent; usable as a lambda.
 */
package unnamed

internal  fun interface EventFilter {
    public fun shouldSend(event: com.bugsnag.android.t): Boolean
}
