package unnamed

/**
 * Typed reads of a document's or query row's fields, as the document mappers' fromReader uses them.
 * The plain getters give the default (or an empty value) for a missing or mistyped field; the
 * Optional getters give null.
 */
interface KeyValueStore2 {
    fun getValue(key: String): Any?

    fun getStringOptional(key: String): String? = getValue(key) as? String
    fun getString(key: String, default: String = ""): String = getStringOptional(key) ?: default
    fun getString2(key: String): String = getString(key)
    fun requireString(key: String): String = checkNotNull(getStringOptional(key)) { "Missing field $key" }

    fun getLongOptional(key: String): Long? = (getValue(key) as? Number)?.toLong()
    fun getLong(key: String, default: Long = 0L): Long = getLongOptional(key) ?: default
    fun getLong3(key: String): Long = getLong(key)

    fun getIntOptional(key: String): Int? = (getValue(key) as? Number)?.toInt()
    fun getInt(key: String, default: Int = 0): Int = getIntOptional(key) ?: default

    fun getDoubleOptional(key: String): Double? = (getValue(key) as? Number)?.toDouble()
    fun getDouble(key: String, default: Double = 0.0): Double = getDoubleOptional(key) ?: default

    /** Query rows may hold a boolean expression's result as a number. */
    fun getBooleanOptional(key: String): Boolean? = when (val value = getValue(key)) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        else -> null
    }
    fun getBooleanOptional(key: String, default: Boolean): Boolean = getBooleanOptional(key) ?: default
    fun getBoolean(key: String, default: Boolean = false): Boolean = getBooleanOptional(key) ?: default

    fun getArray(key: String, default: List<Any?> = emptyList()): List<Any?> = getValue(key) as? List<Any?> ?: default
    fun getStringArray(key: String): List<String> = getArray(key).filterIsInstance<String>()

    @Suppress("UNCHECKED_CAST")
    fun getMapOptional(key: String): Map<String, Any?>? = getValue(key) as? Map<String, Any?>
}
