package com.galtetor.app.rewrite.redesign.settings.lockscreen

import java.util.Comparator
import unnamed.ShareApp

/**
 * Orders apps by name only. Because sortedWith is stable, apps with equal names keep their query
 * order.
 */
internal class AppLabelComparator : Comparator<ShareApp> {
    override fun compare(o1: ShareApp, o2: ShareApp) =
        compareValues(o1.name, o2.name)
}
