package unnamed

/** The same type as [LockableContainer]: an album offered for import. */
typealias Album3 = LockableContainer
