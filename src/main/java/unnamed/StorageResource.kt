/*
 * Captures a media record's id, sync flag, blob presence, hash, type and creation time, and orders
 * instances by creation time, then by case-insensitive id. The factory builds one instance per
 * media record and a list per album. Equality and hashing cover all six fields.
 */
package unnamed

import androidx.annotation.WorkerThread

class StorageResource(
    val id: String,
        val isManaged: Boolean,
        val blobFileAvailable: Boolean,
        val blobHash: String,
        val mimeType: String,
        val createdAt: Long
) : Comparable<StorageResource> {
    companion object Factory {
        /**
         * createdTime is multiplied by 1000, e.g. 1500 becomes 1500000, which toString formats as
         * milliseconds through DateFormat.
         */
        fun fromMediaRecord(record: MediaRecord): StorageResource = StorageResource(
                record.id,
                record.syncable,
                record.blobFile?.exists() == true,
                record.hash,
                record.mimetype,
                record.createdTime.times(1000L)
        )

        /**
         * Runs the file existence check once per blob record, so a large album means many disk
         * lookups.
         */
        @WorkerThread
        fun fromAlbum(record: AlbumRecord): List<StorageResource> {
            return record.blobRecords.asSequence().map { fromMediaRecord(it) }.filterNotNull().toList()
        }
    }

    /**
     * Ties on createdAt fall back to the lowercased id, so ids "Ab" and "aB" with equal times
     * compare as 0 even though equals treats them as different.
     */
    override fun compareTo(other: StorageResource): Int = compareValuesBy(this, other, StorageResource::createdAt, { it.id.lowercase() })

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StorageResource) return false

        if (id != other.id) return false
        if (isManaged != other.isManaged) return false
        if (blobFileAvailable != other.blobFileAvailable) return false
        if (blobHash != other.blobHash) return false
        if (mimeType != other.mimeType) return false
        if (createdAt != other.createdAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + isManaged.hashCode()
        result = 31 * result + blobFileAvailable.hashCode()
        result = 31 * result + blobHash.hashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + createdAt.hashCode()
        return result
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("::::::::: StorageResource ==> ")
        builder.append("id: ").append(id).append(", ")
        builder.append("managed: ").append(isManaged).append(", ")
        builder.append("blobFileAvailable: ").append(blobFileAvailable).append(", ")
        builder.append("blobHash: ").append(blobHash).append(", ")
        builder.append("mimeType: ").append(mimeType).append(", ")
        builder.append("createdAt: ").append(java.text.DateFormat.getDateTimeInstance().format(createdAt))
        return builder.toString()
    }
}
