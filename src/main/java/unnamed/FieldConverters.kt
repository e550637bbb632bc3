package unnamed

/** Read a stored value of a record field back as its type; numbers may come back as Int or Long. */
object FieldConverters {
    fun stringConverter(): (Any?) -> String = { it as String }

    fun intConverter(): (Any?) -> Int = { (it as Number).toInt() }

    fun longConverter(): (Any?) -> Long = { (it as Number).toLong() }
}
