package unnamed

/** Turns a stored field value back into its type when a record field is read from a manifest. */
object TypeConverters {
    fun stringConverter(): (Any?) -> String = { it as String }
}
