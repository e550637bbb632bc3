package unnamed

/** A record field that is never null: an unset or null stored value reads as the default. */
class DefaultedPreference<T : Any>(
    args: FieldArgs,
    private val defaultValue: T,
    private val cast: (Any) -> T
) : ValueDelegate<T>(args) {

    override var value: T = defaultValue

    override fun assign(thisRef: FieldRecord, value: Any?) {
        // A value of another type is ignored, like in the other field delegates.
        val newValue = if (value == null) defaultValue else try {
            cast(value)
        } catch (e: ClassCastException) {
            return
        }
        writeValue(thisRef, newValue, false)
    }
}
