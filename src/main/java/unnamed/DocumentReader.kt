/*
 * Read-only keyed access to a document's values through typed getters. Each getter takes a
 * fallback value. For the plain getters it defaults to an empty list, false, zero or an empty
 * string. For the Optional variants it defaults to null. KeyValueStore2 is another name for the
 * same interface.
 */
package unnamed

interface DocumentReader {

    fun getArray(key: String, defaultValue: Iterable<Any?> = emptyList()): Iterable<Any?>
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean
    fun getBooleanOptional(key: String, defaultValue: Boolean? = null): Boolean?
    fun getDouble(key: String, defaultValue: Double = 0.0): Double
    fun getDoubleOptional(key: String, defaultValue: Double? = null): Double?
    fun getInt(key: String, defaultValue: Int = 0): Int
    fun getIntOptional(key: String, defaultValue: Int? = null): Int?
    fun getLong(key: String, defaultValue: Long = 0): Long
    fun getLongOptional(key: String, defaultValue: Long? = null): Long?
    fun getMapOptional(key: String, defaultValue: Map<String, Any?>? = null): Map<String, Any?>?
    fun getString(key: String, defaultValue: String = ""): String
    /**
     * Typed counterpart of getArray for lists whose elements are strings.
     */
    fun getStringArray(key: String, defaultValue: Iterable<String> = emptyList()): Iterable<String>
    fun getStringOptional(key: String, defaultValue: String? = null): String?
}

/** The name the document mappers read it under. */
typealias KeyValueStore2 = DocumentReader
