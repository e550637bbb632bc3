/*
 * Computes a value on the first read of value and caches it, taking no lock, so reads must come
 * from one thread. Defaults.instance marks a value not yet computed.
 */
package unnamed

import java.io.Serializable

class UnsafeLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    /**
     * A sentinel is used instead of null, so an initializer that returns null still counts as
     * computed.
     */
    private var valueField: Any? = Defaults.instance

    override val isInitialized: Boolean
        get() = valueField !== Defaults.instance

    override val value: T
        get() {
            if (valueField === Defaults.instance) {
                valueField = initializer!!()
                // Clearing the initializer releases whatever its lambda captured once the value
                // exists.
                initializer = null
            }
            @Suppress("UNCHECKED_CAST")
            return valueField as T
        }

    /**
     * Reads value only once it is computed, so calling toString never runs the initializer.
     */
    override fun toString(): String = if (isInitialized) value.toString() else "Lazy value not initialized yet."
}
