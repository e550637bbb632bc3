package unnamed

/** A legacy album (folder) record of the media manifest: FolderRecord under the name its callers use. */
typealias DriveItem = FolderRecord
