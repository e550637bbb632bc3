/*
 * Exposes a MediaRecord as a SyncItem by forwarding each property to a record field, whose name
 * often differs from the property's. setUploadStatus is the only writer, and it updates the record
 * inside a begin/end update on the record's state store.
 */
package unnamed

import java.io.File

class BlobUploadableMedia(
    val blobRecord: MediaRecord
) : SyncItem {
    override val payload: MediaRecord get() = blobRecord
    /**
     * Each getter reads the record on every access and caches nothing.
     */
    override val fileId: String get() = payload.hash
    override val albumId: String? get() = payload.manifest
    override val lastModified: Long get() = payload.createdTime
    override val isOwned: Boolean get() = payload.isPending
    override val version: Int get() = payload.widthInPixels
    override val originalFile: File? get() = payload.cacheFile
    override val flags: Int get() = payload.heightInPixels
    override val metadata: BlobMipmapStore get() = payload.getOrCreateMipmap()
    override val syncedFlags: Map<FileKind, Boolean> get() = payload.stateFlags
    override val createdAt: Long get() = payload.size
    override val serverPath: String get() = payload.mimetype
    override val thumbnailFile: File? get() = payload.blobFile
    override val mimeType: String get() = payload.id

    override fun toString(): String = "<UploadableMedia record=$payload>"

    override fun setUploadStatus(uploaded: Boolean, verified: Boolean) {
        // If uploaded is false, this is 10014 whatever verified is; if uploaded is true and
        // verified is false, it is 10013; if both are true, it is 10015.
        val opcode = when {
            !uploaded -> 10014
            !verified -> 10013
            else -> 10015
        }
        val store = payload.state
        // The lock is held across begin, both writes and end, so the two fields change within one
        // update.
        synchronized(store.lock) {
            store.beginUpdate(true, opcode)
            try {
                payload.syncable = uploaded
                payload.verificationState = if (verified) VerificationState.VERIFIED else VerificationState.NOT_VERIFIED
            } finally {
                // Always close the update opened above, even if applying the state fails
                store.endUpdate(null)
            }
        }
    }
}
