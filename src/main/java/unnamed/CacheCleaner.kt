package unnamed

/** The storage repository as the cache screens name it. */
typealias CacheCleaner = BackupRepository
