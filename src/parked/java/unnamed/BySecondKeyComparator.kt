package unnamed

import java.util.Comparator

/**
 * Sorts by secondary key in descending order, since o2 comes first.
 */
class BySecondKeyComparator<U : MediaGalleryItem> : Comparator<MediaGalleryItem> {
    override fun compare(o1: MediaGalleryItem, o2: MediaGalleryItem): Int {
        return compareValues(o2.mediaFile.secondaryKey, o1.mediaFile.secondaryKey)
    }
}
