/*
 * Long-valued delegate that keeps its value in memory, starting at defaultValue. assign maps null
 * to the default, widens Int, takes Long as is and ignores any other type without writing.
 */
package unnamed

class LongPreference(args: FieldArgs, val defaultValue: Long) : ValueDelegate<Long>(args) {

    override var value: Long = defaultValue

    fun setBoxedValue(value: Any?) {
        updateValue((value as Number).toLong())
    }

    override fun assign(thisRef: FieldRecord, value: Any?) {
        val longValue = when {
            value == null -> defaultValue
            value is Long -> value
            value is Int -> value.toLong()
            else -> return
        }

        writeValue(thisRef, longValue, false)
    }

    fun updateValue(value: Long) {
        this.value = value
    }

    fun evaluate(): Long = value
}
