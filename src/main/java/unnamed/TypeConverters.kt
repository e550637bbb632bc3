package unnamed

/**
 * Converters cast loosely typed values. A value of any other type throws ClassCastException.
 */
typealias Converter<T> = (Any) -> T

val intConverter: Converter<Int> = ::asInt

val longConverter: Converter<Long> = ::asLong

val stringConverter: Converter<String> = ::asString

val booleanConverter: Converter<Boolean> = ::asBoolean

val intListConverter: Converter<List<Int>> = ::asIntList

// A Long value is narrowed to the expected Int.
private fun asInt(it: Any): Int =
        if (it is Long) it.toInt() else it as Int

private fun asLong(it: Any): Long =
        if (it is Int) it.toLong() else it as Long

private fun asString(it: Any): String =
        it as String

private fun asBoolean(it: Any): Boolean =
        it as Boolean

/**
 * Elements may be any Number. For example 3L becomes 3 and 2.9 becomes 2, since toInt() truncates.
 */
private fun asIntList(it: Any): List<Int> =
        (it as List<*>).map { value ->
            (value as Number).toInt()
        }
