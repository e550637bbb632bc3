package unnamed

/** The same type as [GalleryListItem]: an item of the media viewer list. */
typealias ListItem = GalleryListItem
