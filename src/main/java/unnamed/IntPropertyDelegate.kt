/*
 * Holds an integer property that starts at defaultValue and maps to T_property through the given
 * functions.
 */
package unnamed

class IntPropertyDelegate<T_property>(args: FieldArgs, toProperty: (Int) -> T_property, fromProperty: (T_property) -> Int, val defaultValue: Int) : MappedPropertyDelegate<T_property, Int>(args, toProperty, fromProperty) {
	override var value: Int = defaultValue

	fun setAnyValue(value: Any?) {
		setCurrentValue((value as Number).toInt())
	}

	override fun assign(thisRef: FieldRecord, value: Any?) {
		// Null resets to defaultValue, a Long is narrowed to Int, an Int passes through, and any
		// other type returns without writing.
		val newValue = when (value) {
			null -> defaultValue
			is Long -> value.toInt()
			is Int -> value
			else -> return
		}

		writeValue(thisRef, newValue, false)
	}

	private fun setCurrentValue(newValue: Int) {
		value = newValue
	}
}
