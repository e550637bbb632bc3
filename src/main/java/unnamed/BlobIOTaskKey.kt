/*
 * Identifies one blob transfer by manifest id, record id, file kind and direction, with value
 * equality over all four fields so it can key maps and sets. toItemId drops the kind and the
 * direction. Uploads and downloads of any kind for the same record therefore share one ItemId,
 * which compares only manifest and record.
 */
package unnamed

internal class BlobIOTaskKey
constructor(
    val manifestId: String?,
    val recordId: String,
    val resolution: FileKind?,
    val isUpload: Boolean
) {
    init {
        // A download must name its resolution; only an upload may pass null. Anything else throws
        // IllegalArgumentException.
        require(isUpload || resolution != null)
    }

    // For example, keys (m, r, null, true) and (m, r, kind, false) are unequal but produce equal
    // ItemIds.
    fun toItemId() = ItemId(manifestId, recordId)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlobIOTaskKey) return false

        if (manifestId != other.manifestId) return false
        if (recordId != other.recordId) return false
        if (resolution != other.resolution) return false
        if (isUpload != other.isUpload) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode extension returns 0 for a null manifestId or resolution, so
        // null fields hash without failing.
        var result = manifestId.hashCode()
        result = 31 * result + recordId.hashCode()
        result = 31 * result + resolution.hashCode()
        result = 31 * result + isUpload.hashCode()
        return result
    }

    override fun toString(): String {
        return "BlobIOTaskKey(manifestId=$manifestId, recordId=$recordId, resolution=$resolution, isUpload=$isUpload)"
    }

    internal class ItemId(val manifestId: String?, val recordId: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ItemId) return false

            if (manifestId != other.manifestId) return false
            if (recordId != other.recordId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = manifestId.hashCode()
            result = 31 * result + recordId.hashCode()
            return result
        }

        override fun toString(): String {
            return "ItemId(manifestId=$manifestId, recordId=$recordId)"
        }
    }

}
