/*
 * Kind of change reported for an item: added or changed, or deleted.
 */
package unnamed

enum class ChangeType {
    ADDED_OR_CHANGED, DELETED
}
