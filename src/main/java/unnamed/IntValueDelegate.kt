/*
 * Int-valued field delegate that falls back to a fixed default.
 */
package unnamed

class IntValueDelegate(config: FieldArgs, private val default: Int) : ValueDelegate<Int>(config) {
    override var value: Int = default

    fun update(value: Any?) {
        this.value = (value as Number).toInt()
    }

    /**
     * null resets the value to the default. A Long is narrowed with toInt, so 5_000_000_000L is
     * stored as 705032704. Any other type returns without writing anything.
     */
    override fun assign(record: FieldRecord, desired: Any?) {
        val value = when (desired) {
            null -> default
            is Long -> desired.toInt()
            is Int -> desired
            else -> return
        }

        writeValue(record, value, false)
    }
}
