package unnamed

/** The special albums (main, trash …), under the name the album store uses: FolderType under the name its callers use. */
typealias SpecialAlbum = FolderType
