/*
 * Two kinds of change: added or changed together, or deleted.
 */
package unnamed

enum class ChangeType2 {
    ADDED_OR_CHANGED,
    DELETED
}
