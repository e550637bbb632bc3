package unnamed

/** The same type as [MediaViewerCallbacks]: what the media viewer pages tell their host. */
typealias MediaViewerPageListener = MediaViewerCallbacks
