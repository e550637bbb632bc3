package unnamed

import java.util.Comparator

/**
 * Sorts by the import time, newest first, since o2 comes first.
 */
class BySecondKeyComparator<U : MediaGalleryItem> : Comparator<MediaGalleryItem> {
    override fun compare(o1: MediaGalleryItem, o2: MediaGalleryItem): Int {
        return compareValues(o2.mediaFile.importedAt, o1.mediaFile.importedAt)
    }
}
