/*
 * Orders AppInfo by priority, highest first, because o2 is compared before o1.
 */
package unnamed

import java.util.Comparator

class DescendingDateComparator<T : AppInfo> : Comparator<AppInfo> {

    override fun compare(o1: AppInfo, o2: AppInfo): Int {
        return compareValues(o2.priority, o1.priority)
    }
}
