package unnamed

import com.github.clans.fab.Label

/** The label beside a FAB menu item: the FAB library's Label under the name its callers use. */
typealias FabLabel = Label
