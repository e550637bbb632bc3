package unnamed

class StringPreference(
    args: FieldArgs,
    private val default: String)
    : ValueDelegate<String>(args) {

    override var fieldValue: String = default

    override fun setValue7(thisRef: FieldRecord, input: Any?) {
        // A null input restores the default. Any other non-String input returns early and leaves
        // fieldValue unchanged.
        val value = when (input) {
            null -> default
            is String -> input
            else -> return /* discard */
        }
        applyValue(thisRef, value, emitEvent = false)
    }
}
