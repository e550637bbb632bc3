package unnamed

/** A String record field read through a mapping, like IntPropertyDelegate; null restores the default. */
class StringFieldDelegate<T>(
        args: FieldArgs,
        toProperty: (String) -> T,
        fromProperty: (T) -> String,
        private val defaultVal: String
) : MappedPropertyDelegate<T, String>(args, toProperty, fromProperty) {
    override var value = defaultVal

    override fun assign(thisRef: FieldRecord, value: Any?) {
        val newValue = when (value) {
            is String -> value
            null -> defaultVal
            else -> return
        }

        writeValue(thisRef, newValue, false)
    }
}
