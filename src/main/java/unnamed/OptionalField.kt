package unnamed

/** A value that may be absent, for streams (Rx) that can't carry null. */
class OptionalField<T> private constructor(private val isPresent: Boolean, val value: T?) {

    fun orNull(): T? = value

    /** The value given to [of]; an empty field throws. */
    @Suppress("UNCHECKED_CAST")
    fun getOrThrow(): T = if (isPresent) value as T else throw NoSuchElementException("No value present")

    companion object {
        @JvmStatic
        fun <T> of(value: T): OptionalField<T> = OptionalField(true, value)

        @JvmStatic
        fun <T> empty(): OptionalField<T> = OptionalField(false, null)
    }
}
