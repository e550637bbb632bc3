package unnamed

/** Counts of the user's files: all of them, backed up, local only and in the trash. */
data class MediaStats(val totalCount: Int, val backedUpCount: Int, val localOnlyCount: Int, val trashCount: Int)
