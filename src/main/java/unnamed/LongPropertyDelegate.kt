package unnamed

class LongPropertyDelegate<T>(
        args: FieldArgs,
        toProperty: (Long) -> T,
        fromProperty: (T) -> Long,
        private val defaultVal: Long
) : MappedPropertyDelegate<T, Long>(args, toProperty, fromProperty) {
    override var value = defaultVal

    fun setValueAny(value: Any?) {
        // Null or a non-numeric value fails the cast. A fractional part is dropped, so 2.9 becomes
        // 2.
        setLongValue((value as Number).toLong())
    }

    override fun assign(thisRef: FieldRecord, value: Any?) {
        // Longs and Ints are accepted, anything else is ignored.
        // A null value reverts to the default value.
        val newValue = when(value) {
            is Long -> value
            is Int -> value.toLong()
            null -> defaultVal
            else -> return
        }

        writeValue(thisRef, newValue, false)
    }

    fun setLongValue(value: Long) {
        this.value = value
    }
}
