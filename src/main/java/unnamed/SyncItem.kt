/*
 * Read-only view of one syncable media item, covering its ids, timestamps, files, MIME type and
 * per-kind sync flags. setUploadStatus is its only mutating call.
 */
package unnamed

import java.io.File

interface SyncItem {
    val albumId: String?
    val createdAt: Long
    val fileId: String
    val flags: Int
    val isOwned: Boolean
    val lastModified: Long
    val originalFile: File?
    val metadata: BlobMipmapStore
    val mimeType: String
    val payload: MediaRecord
    val serverPath: String
    val syncedFlags: Map<FileKind, Boolean>
    val thumbnailFile: File?
    val version: Int

    fun setUploadStatus(uploaded: Boolean, verified: Boolean)
}
