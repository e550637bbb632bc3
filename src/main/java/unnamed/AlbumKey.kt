package unnamed

/** The same type as [FolderType]. */
typealias AlbumKey = FolderType
