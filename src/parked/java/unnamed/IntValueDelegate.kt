package unnamed

class IntValueDelegate(config: FieldArgs, private val default: Int) : ValueDelegate(config) {
    var current: Int = default

    override fun update(value: Any?) {
        // Throws if the value is not a Number; fractional values are truncated.
        current = (value as Number).toInt()
    }

    override fun setValue(record: FieldRecord, desired: Any?) {
        // Null restores the default and types other than Long and Int are ignored; a Long beyond
        // Int range wraps, so 2^32 + 5 becomes 5.
        val value = when (desired) {
            null -> default
            is Long -> desired.toInt()
            is Int -> desired
            else -> return
        }

        writeValue(record, value, triggerUpdate = false)
    }

    override fun getValue(): Int {
        return current
    }
}
