/*
 * Lets callers register and unregister Pausable listeners.
 */
package unnamed

interface ListenerRegistry {
    fun addListener(listener: Pausable)
    fun removeListener(listener: Pausable)
}
