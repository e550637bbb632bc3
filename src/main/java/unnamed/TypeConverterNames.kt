package unnamed

/**
 * The converters of TypeConverters.kt under the names the record fields read them by; a null value
 * throws as the cast does.
 */
object TypeConverters {
    val intConverter: (Any?) -> Int = { unnamed.intConverter(it!!) }

    val intListConverter: (Any?) -> List<Int> = { unnamed.intListConverter(it!!) }

    fun stringConverter(): (Any?) -> String = { unnamed.stringConverter(it!!) }

    fun getStringConverter(): (Any?) -> String = stringConverter()
}
