/*
 * Enumerates the sync actions, including NONE, in declaration order.
 */
package unnamed

enum class SyncAction {
    UPLOAD,
    REUPLOAD,
    DOWNLOAD,
    DOWNLOAD_THUMBNAILS,
    VERIFY,
    NONE,
}
