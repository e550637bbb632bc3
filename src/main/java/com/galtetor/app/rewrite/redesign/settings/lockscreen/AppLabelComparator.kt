package com.galtetor.app.rewrite.redesign.settings.lockscreen

import java.util.Comparator
import unnamed.AppInfo

/**
 * Orders apps by name only. Because sortedWith is stable, apps with equal names keep their query
 * order.
 */
internal class AppLabelComparator : Comparator<AppInfo> {
    override fun compare(o1: AppInfo, o2: AppInfo) =
        compareValues(o1.name, o2.name)
}
