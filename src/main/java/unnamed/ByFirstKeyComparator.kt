package unnamed

import java.util.Comparator

/**
 * Sorts by the time taken on the device, newest first, since o2 comes first.
 */
class ByFirstKeyComparator<T : MediaGalleryItem> : Comparator<MediaGalleryItem> {
    override fun compare(o1: MediaGalleryItem, o2: MediaGalleryItem): Int {
        return compareValues(o2.mediaFile.createdAtOnDevice, o1.mediaFile.createdAtOnDevice)
    }
}
