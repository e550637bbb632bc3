/*
 * Rejects a parallelism level below one with an IllegalArgumentException.
 */
package unnamed

fun Int.requirePositiveParallelism() {
    require(this >= 1) { "Expected positive parallelism level, but got $this" }
}
