/*
 * Provides a value that can be read at once or loaded by suspending.
 */
package unnamed

interface ValueProvider2<out T> : CompletableBase {
    fun currentValue(): T
    suspend fun loadValueSuspend(): T
}
