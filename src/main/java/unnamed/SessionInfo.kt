/*
 * Read-only session description: name, timestamp, optional token and identifier.
 */
package unnamed

interface SessionInfo {
    val name: String
    val timestamp: Long
    val token: String?
    val identifier: String
}
