/*
 * Turns untyped values into typed ones through casts, and throws ClassCastException when a value
 * has the wrong type.
 */
package unnamed

typealias Converter<T> = (Any) -> T

val intConverter: Converter<Int> = ::asInt

val longConverter: Converter<Long> = ::asLong

val stringConverter: Converter<String> = ::asString

val booleanConverter: Converter<Boolean> = ::asBoolean

val intListConverter: Converter<List<Int>> = ::asIntList

// A Long value is narrowed to the expected Int.
private fun asInt(value: Any): Int =
        if (value is Long) value.toInt() else value as Int

/**
 * An Int is widened so values stored as either width are read as Long.
 */
private fun asLong(value: Any): Long =
        if (value is Int) value.toLong() else value as Long

private fun asString(value: Any): String =
        value as String

private fun asBoolean(value: Any): Boolean =
        value as Boolean

/**
 * Each element may be any Number and is truncated by toInt, so 2.7 becomes 2.
 */
private fun asIntList(value: Any): List<Int> =
        (value as List<*>).map { element ->
            (element as Number).toInt()
        }
