/*
 * Reports a type as supported only when it equals 8 or 9.
 */
package unnamed

object MediaTypeChecker {
    fun isSupportedType(type: Long): Boolean {
        return type == 8L ||
                type == 9L
    }
}
