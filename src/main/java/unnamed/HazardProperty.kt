package unnamed

/** A legacy media file of the manifest (one blob of an album record): DownloadTask under the name its callers use. */
typealias HazardProperty = DownloadTask
