package unnamed

/** A page of the rewrite viewer (rewrite.media.MediaViewerActivity): a file, or an ad page. */
typealias ViewerItem = GalleryListItem

/** The rewrite viewer's page of one file. */
typealias FileViewerItem = FileMediaViewerItem
