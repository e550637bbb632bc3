package unnamed

import java.util.Comparator

/**
 * Compares tasks by their downloaded value, falling back to the size when it is negative.
 */
class ModifiedTimeComparator : Comparator<DownloadTask> {

    override fun compare(item1: DownloadTask, item2: DownloadTask): Int {
        // A negative downloaded value counts as unset; downloaded -1 with size 500 compares as
        // 500.
        val v1 = if (item1.downloaded >= 0) item1.downloaded else item1.size
        val v2 = if (item2.downloaded >= 0) item2.downloaded else item2.size
        return compareValues(v1, v2)
    }

}
