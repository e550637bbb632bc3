/*
 * Caches a value computed on first access through double-checked locking: it first reads the
 * volatile field, then rechecks under the lock. Defaults.instance marks the unset state, so null
 * can be cached.
 */
package unnamed

import java.io.Serializable

/**
 * An implementation of [Lazy] that uses `synchronized` for synchronization.
 */
internal class SynchronizedLazy<T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var _value: Any? = Defaults.instance
    /**
     * Uses this object itself when no lock is passed.
     */
    private val lock = lock ?: this

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== Defaults.instance) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = _value
                if (_v2 !== Defaults.instance) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    // If this throws, nothing is stored, and the next access retries.
                    val typedValue = initializer!!()
                    _value = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== Defaults.instance

    override fun toString(): String = if (isInitialized()) {
        value.toString()
    } else "Lazy value not initialized yet."
}
