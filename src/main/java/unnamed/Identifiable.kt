/*
 * Describes objects that expose a string id, a name and a long timestamp.
 */
package unnamed

interface Identifiable {
    val id: String
    val name: String
    val timestamp: Long
}
