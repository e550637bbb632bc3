package unnamed

class LongPreference(args: FieldArgs, val defaultValue: Long) : ValueDelegate<Long>(args) {

    private var value: Long = defaultValue

    override fun setBoxedValue(value: Any?) {
        // Any Number is narrowed to Long, so 2.9 becomes 2.
        updateValue((value as Number).toLong())
    }

    override fun setValue2(thisRef: FieldRecord, value: Any?) {
        // Null maps to defaultValue and Int widens to Long; other types return without assigning.
        val longValue = when {
            value == null -> defaultValue
            value is Long -> value
            value is Int -> value.toLong()
            else -> return
        }

        assignValue(thisRef, longValue, false)
    }

    fun updateValue(value: Long) {
        this.value = value
    }

    override fun evaluate(): Long = value
}
