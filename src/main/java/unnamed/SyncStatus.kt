/*
 * Four sync states: on, off, paused, and actively syncing.
 */
package unnamed

enum class SyncStatus {
    ON, OFF, PAUSED, SYNCING
}
