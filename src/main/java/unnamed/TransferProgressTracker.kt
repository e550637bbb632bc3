package unnamed

/** The import/export progress bar of the album screens: ProgressAdapter under the name its callers use. */
typealias TransferProgressTracker = ProgressAdapter
