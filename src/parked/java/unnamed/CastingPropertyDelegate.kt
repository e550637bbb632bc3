package unnamed

abstract class CastingPropertyDelegate<TProperty, TValue>(
    args: FieldArgs,
    private val cast: (Any) -> TValue
) : PropertyDelegate2<TProperty, TValue>(args) {
    private var v: TValue? = null
    override fun storeValue(v: TValue?) {
        this.v = v
    }

    override fun getValue2(): TValue? = v

    /**
     * Null skips the cast; a value that fails the cast leaves the stored value unchanged.
     */
    override fun assignValue(thisRef: FieldRecord, value: Any?) {
        try {
            writeValue(thisRef, value?.let(cast), false)
        } catch (e: ClassCastException) {
            // Values of an unexpected type are left unassigned.
        }
    }
}
