package unnamed

import java.util.Comparator

/**
 * Falls back to the ascending file id only when primary returns exactly zero.
 */
class TieBreakByKeyComparatorAlt<T : MediaGalleryItem>(private val primary: Comparator<MediaGalleryItem>) : Comparator<MediaGalleryItem> {
    override fun compare(o1: MediaGalleryItem, o2: MediaGalleryItem): Int {
        val primaryCompare = primary.compare(o1, o2)
        return when (primaryCompare) {
            0 -> compareValues(o1.mediaFile.id, o2.mediaFile.id)
            else -> primaryCompare
        }
    }
}
