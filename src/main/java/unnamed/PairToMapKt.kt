/*
 * Turns a code-and-reason pair into a two-entry map with the keys "code" and "reason".
 */
package unnamed

fun Pair<Int, String>.toCodeReasonMap(): Map<String, Any> = mapOf("code" to first, "reason" to second)
