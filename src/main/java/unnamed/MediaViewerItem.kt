package unnamed

/** The viewer's ad page item under the name the gallery presenter and the pager use. */
typealias MediaViewerItem = PvAdMediaViewerItem
