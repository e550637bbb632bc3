package unnamed

/**
 * Shared accessors for items that carry an id, name and timestamp.
 */
interface Identifiable {
    fun getId(): String
    fun getName(): String
    fun getTimestamp(): Long
}
