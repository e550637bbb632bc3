/*
 * Wraps a value that may be absent. Presence is judged only by a non-null value, so even of(null)
 * with a nullable T reports empty.
 */
package unnamed

class Optional<T> private constructor() {

    var value: T? = null
        private set

    private constructor(value: T) : this() {
        this.value = value
    }

    fun getOrThrow() = value ?: throw NoSuchElementException("No value present")

    fun isPresent(): Boolean = value != null

    /**
     * Returns this same holder, not a copy, when present.
     */
    fun orElse(other: Optional<T>) = if (isPresent()) this else other

    companion object {
        fun <T> empty(): Optional<T> {
            return Optional()
        }

        fun <T> of(value: T): Optional<T> {
            return Optional<T>(value)
        }

        fun <T> ofNullable(value: T?): Optional<T> {
            return if (value != null) Optional.of(value) else empty()
        }
    }
}
