package unnamed

/** The migration code's name for a plain triple (counts, or albums/files to add, change, remove). */
typealias CleanupTriple<A, B, C> = Triple<A, B, C>
