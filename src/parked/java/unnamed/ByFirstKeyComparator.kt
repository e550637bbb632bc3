package unnamed

import java.util.Comparator

/**
 * Sorts by primary key in descending order, since o2 comes first.
 */
class ByFirstKeyComparator<T : MediaGalleryItem> : Comparator<MediaGalleryItem> {
    override fun compare(o1: MediaGalleryItem, o2: MediaGalleryItem): Int {
        return compareValues(o2.mediaFile.primaryKey, o1.mediaFile.primaryKey)
    }
}
