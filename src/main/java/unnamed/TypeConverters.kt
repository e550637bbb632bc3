package unnamed

/** Turns a stored field value back into its type when a record field is read from a manifest. */
object TypeConverters {
    fun stringConverter(): (Any?) -> String = { it as String }

    fun getStringConverter(): (Any?) -> String = stringConverter()

    /** Numbers come back from msgpack as Int or Long. */
    val intConverter: (Any?) -> Int = { (it as Number).toInt() }

    val intListConverter: (Any?) -> List<Int> = { (it as List<*>).map { value -> (value as Number).toInt() } }
}
