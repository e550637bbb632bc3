package unnamed

import com.github.clans.fab.FloatingActionMenu

/** The floating action menu of the album screens: the FAB library's menu under the name its callers use. */
typealias FabContainer = FloatingActionMenu
