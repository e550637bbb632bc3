/*
 * Singleton KeyHolder for the key album_request_notification_permission; any reference to this
 * object compares equal and hashes to one fixed value.
 */
package unnamed

object AlbumRequestNotificationPermission : KeyHolder(
        "album_request_notification_permission") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlbumRequestNotificationPermission) return false
        return true
    }

    override fun hashCode(): Int = -428980051

    override fun toString(): String = "SharingFlagRequestNotificationPermission"
}
