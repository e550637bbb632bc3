package unnamed

/** The scoped storage migration counts under the name the migration logger and the session container use. */
typealias MigrationStats = MigrationTracker
