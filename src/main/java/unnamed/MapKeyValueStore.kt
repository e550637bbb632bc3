/*
 * Serves typed reads from a plain map and falls back to the caller's default when the key is
 * absent, holds null or holds a value of another type. Numeric reads go through Number, so a value
 * stored as Int, Long or Double can be read at any width.
 */
package unnamed

/**
 * A DocumentReader over a document's or query row's map. Numbers are read whatever their stored
 * width; a boolean expression in a query row may come back as a number.
 */
class MapKeyValueStore(private val map: Map<String, Any?>) : DocumentReader {
    /**
     * A safe cast gives null for a missing or non-numeric value, and each numeric getter turns
     * that null into its default.
     */
    private fun number(key: String) = map[key] as? Number

    override fun getArray(key: String, defaultValue: Iterable<Any?>): Iterable<Any?> = map[key] as? List<Any?> ?: defaultValue
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = getBooleanOptional(key, defaultValue) ?: defaultValue
    /**
     * Any number counts as true unless its integer part is zero: 1 and 2 give true, while 0 and
     * 0.5 give false.
     */
    override fun getBooleanOptional(key: String, defaultValue: Boolean?): Boolean? = when (val value = map[key]) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        else -> defaultValue
    }
    override fun getDouble(key: String, defaultValue: Double): Double = number(key)?.toDouble() ?: defaultValue
    override fun getDoubleOptional(key: String, defaultValue: Double?): Double? = number(key)?.toDouble() ?: defaultValue
    /**
     * Narrowing truncates, so a stored 3.9 reads as 3.
     */
    override fun getInt(key: String, defaultValue: Int): Int = number(key)?.toInt() ?: defaultValue
    override fun getIntOptional(key: String, defaultValue: Int?): Int? = number(key)?.toInt() ?: defaultValue
    override fun getLong(key: String, defaultValue: Long): Long = number(key)?.toLong() ?: defaultValue
    override fun getLongOptional(key: String, defaultValue: Long?): Long? = number(key)?.toLong() ?: defaultValue
    @Suppress("UNCHECKED_CAST")
    override fun getMapOptional(key: String, defaultValue: Map<String, Any?>?): Map<String, Any?>? = map[key] as? Map<String, Any?> ?: defaultValue
    override fun getString(key: String, defaultValue: String): String = map[key] as? String ?: defaultValue
    /**
     * Non-string elements are dropped instead of failing the read, so a list of "a" and 1 gives
     * just "a".
     */
    override fun getStringArray(key: String, defaultValue: Iterable<String>): Iterable<String> =
        (map[key] as? List<*>)?.filterIsInstance<String>() ?: defaultValue
    override fun getStringOptional(key: String, defaultValue: String?): String? = map[key] as? String ?: defaultValue
}
