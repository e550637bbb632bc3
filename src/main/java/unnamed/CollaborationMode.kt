package unnamed

/** The same type as [CollaborationState]. */
typealias CollaborationMode = CollaborationState
