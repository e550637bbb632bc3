/*
 * Top-level config helpers, each passing its arguments unchanged to a lookup object and returning
 * that result. getDefaultLimit and readStringOrNull go to PlatformConfigLookup, and the rest go to
 * CommonConfigLookup.
 */
package unnamed

fun getDefaultLimit(): Int = PlatformConfigLookup.getDefaultLimit()

fun parseIntInRange(key: String, default: Int, min: Int, max: Int): Int = CommonConfigLookup.parseIntInRange(key, default, min, max)

fun parseLongInRange(key: String, default: Long, min: Long, max: Long): Long = CommonConfigLookup.parseLongInRange(key, default, min, max)

fun readStringOrNull(key: String): String? = PlatformConfigLookup.readStringOrNull(key)

fun joinStrings(firstKey: String, lastKey: String): String = CommonConfigLookup.joinStrings(firstKey, lastKey)

fun parseBooleanFlag(key: String, defaultValue: Boolean): Boolean = CommonConfigLookup.parseBooleanFlag(key, defaultValue)
