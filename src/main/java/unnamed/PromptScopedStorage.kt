/*
 * A singleton Prioritized(6) value that is equal to any PromptScopedStorage instance.
 */
package unnamed

object PromptScopedStorage : Prioritized(6) {
    override fun equals(other: Any?) = other is PromptScopedStorage
    override fun hashCode() = -1298503829
    override fun toString() = "PvPromptScopedStorage"
}
