package unnamed

/** The legacy manifest's blob record, as the sync and migration code names it. */
typealias BlobRecord = MediaRecord
