/*
 * Holds one media file's id, size, album, trash and space-saved flags, and access time.
 */
package unnamed

class MediaFileInfo(
        val mediaFileId: String,
        val isSpaceSaved: Boolean,
        val lastAccessTime: Long,
        var fileSize: Long?,
        var albumId: String?,
        var isInTrash: Boolean)
