/*
 * A singleton key holder for one preference key. It is equal only to objects of its own type, and
 * its fixed hashCode keeps hashing consistent with that equality.
 */
package unnamed

object SkipNotificationPermissionFlag : KeyHolder("album_request_skip_notification_permission") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkipNotificationPermissionFlag) return false
        return true
    }

    override fun hashCode(): Int {
        return 1865377134
    }

    override fun toString() = "SharingFlagSkipRequestNotificationPermission"
}
