/*
 * Boolean delegate that writes the default for null and ignores non-Boolean values.
 */
package unnamed

class BooleanPreference(
    args: FieldArgs,
    private val defaultValue: Boolean
) : ValueDelegate<Boolean>(args) {
    override var value: Boolean = defaultValue

    override fun assign(thisRef: FieldRecord, value: Any?) {
        writeValue(
            thisRef,
            if (value == null) {
                defaultValue
            } else {
                // A non-Boolean value returns here, before writeValue.
                value as? Boolean ?: return
            }, false
        )
    }
}
