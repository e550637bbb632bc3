/*
 * Lists four update levels: none, suggested, forced and blocked.
 */
package unnamed

enum class UpdateStatus {
    NONE, SUGGESTED_UPDATE, FORCED_UPDATE, APP_BLOCKED
}
