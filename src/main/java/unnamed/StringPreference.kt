/*
 * String field delegate that starts at its default and writes only strings, or the default for
 * null.
 */
package unnamed

class StringPreference(
    args: FieldArgs,
    private val default: String)
    : ValueDelegate<String>(args) {

    override var value: String = default

    override fun assign(thisRef: FieldRecord, input: Any?) {
        // Inputs of other types leave the value unchanged.
        val value = when (input) {
            null -> default
            is String -> input
            else -> return /* discard */
        }
        writeValue(thisRef, value, false)
    }
}
