package unnamed

class IntPropertyDelegate<T_property>(args: FieldArgs, toProperty: (Int) -> T_property, fromProperty: (T_property) -> Int, val defaultValue: Int) : MappedPropertyDelegate<T_property>(args, toProperty, fromProperty) {
	private var currentValue: Int = defaultValue

	override fun setAnyValue(value: Any?) {
		setCurrentValue((value as Number).toInt())
	}

	override fun setValue(thisRef: FieldRecord, value: Any?) {
		val newValue = when (value) {
			null -> defaultValue
			is Long -> value.toInt()
			is Int -> value
			else -> return
		}

		writeValue(thisRef, newValue, false)
	}

	override fun getCurrentValue(): Int = currentValue

	private fun setCurrentValue(newValue: Int) {
		currentValue = newValue
	}
}
