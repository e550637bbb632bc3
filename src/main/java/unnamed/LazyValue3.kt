package unnamed

/**
 * Exposes a value together with whether it is initialized yet.
 */
interface LazyValue3<T> {
    val value: T
    fun isInitialized(): Boolean
}
