/*
 * Property delegate backed by a String, with the supplied functions mapping between the stored
 * string and the property type. It starts at the default value.
 */
package unnamed

class StringPreferenceDelegate<T_property>(
        args: FieldArgs,
        toProperty: (String) -> T_property,
        fromProperty: (T_property) -> String,
        val default: String
) : MappedPropertyDelegate<T_property, String>(args, toProperty, fromProperty)
{
    override var value = default

    /**
     * Null resets the value to the default, a String is stored as is, and any other type returns
     * without writing.
     */
    override fun assign(thisRef: FieldRecord, value: Any?) {
        val typedValue = when (value) {
            null -> default
            is String -> value
            else -> return // values of other types are ignored
        }
        // Writes with isSyncable false.
        writeValue(thisRef, typedValue, false)
    }
}
