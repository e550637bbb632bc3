/*
 * Property delegate that converts incoming raw values with the supplied cast function before
 * writing them.
 */
package unnamed

abstract class CastingPropertyDelegate<TProperty, TValue>(
    args: FieldArgs,
    private val cast: (Any) -> TValue
) : PropertyDelegate2<TProperty, TValue?>(args) {
    override var value: TValue? = null
    fun storeValue(v: TValue?) {
        this.value = v
    }

    fun getValue2(): TValue? = value

    override fun assign(thisRef: FieldRecord, value: Any?) {
        // A null value skips the cast and is passed on as null; a failing cast drops the
        // assignment.
        try {
            writeValue(thisRef, value?.let(cast), false)
        } catch (e: ClassCastException) {
            // Values of an unexpected type are left unassigned.
        }
    }
}
