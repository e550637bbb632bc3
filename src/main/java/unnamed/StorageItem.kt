/*
 * Holds one album item's id, name, managed flag, creation time in milliseconds and storage
 * resources. fromFolder builds the list from a folder's album records and returns it sorted oldest
 * first, with ties broken by id. Equality and hashing cover all five fields, while ordering uses
 * only createdAt and id, so two unequal items can compare as zero. toString and describeResources
 * render the item as text.
 */
package unnamed

import androidx.annotation.WorkerThread

class StorageItem(
        val id: String,
        val fileName: String,
        val isManaged: Boolean,
        val createdAt: Long,
        val storageResources: List<StorageResource>
) : Comparable<StorageItem> {

    override fun compareTo(other: StorageItem): Int {
        // Ids are compared lowercased, so with equal createdAt "A1" sorts before "b2" because "a1"
        // is less than "b2".
        return compareValuesBy(this, other, StorageItem::createdAt, { it.id.lowercase() })
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StorageItem) return false

        if (id != other.id) return false
        if (fileName != other.fileName) return false
        if (isManaged != other.isManaged) return false
        if (createdAt != other.createdAt) return false
        if (storageResources != other.storageResources) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + isManaged.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + storageResources.hashCode()
        return result
    }

    fun describeResources() = buildString {
        append(System.lineSeparator())
        append(this@StorageItem.toString())
        append(System.lineSeparator())
        append(":::::: StorageResources")
        append(System.lineSeparator())
        storageResources
                .map { "$it\n" }
                .forEach { append(it) }
        append(System.lineSeparator())
    }

    override fun toString(): String {
        val item = "::: StorageItem ==> "
        val id = "id: $id, "
        val fileName = "filename: $fileName, "
        val managed = "managed: $isManaged, "
        // createdAt is formatted as epoch milliseconds in the default locale's date-time style.
        val createdAt = "createdAt: ${java.text.DateFormat.getDateTimeInstance().format(createdAt)}"

        return item + id + fileName + managed + createdAt
    }

    companion object Factory {
        @WorkerThread
        fun fromFolder(folderRecord: DriveItem): List<StorageItem> {
            // This blocks until the whole album stream completes, which is why it is marked for
            // worker threads.
            val records = folderRecord.observeAlbumItems().toList().blockingGet()
            // Each record's createdTime is multiplied by 1000 into the milliseconds that toString
            // formats, so 1,500 becomes 1,500,000. The list is then sorted by compareTo.
            return records.asSequence()
                    .map { record ->
                        StorageItem(
                                record.id,
                                record.name,
                                record.syncable,
                                record.createdTime * 1000L,
                                record.blobRecords.map(StorageResource::fromMediaRecord)
                        )
                    }
                    .sorted()
                    .toList()
        }
    }
}
