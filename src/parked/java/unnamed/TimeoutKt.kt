/*
 * Adds a timeout of timeMillis to a ScopedRunner by registering that clause with the given block.
 */
package unnamed

fun <R> ScopedRunner<in R>.withTimeout(timeMillis: Long, block: suspend () -> R) {
    register(TimeoutContext(timeMillis).clause(), block)
}
