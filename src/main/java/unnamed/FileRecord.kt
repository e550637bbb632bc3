package unnamed

/** The same type as [AlbumRecord]: a file entry of a legacy manifest (record type 0, its folder under key 32). */
typealias FileRecord = AlbumRecord
