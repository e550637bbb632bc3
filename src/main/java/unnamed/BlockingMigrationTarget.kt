package unnamed

/** [LabeledValue] for the blocking migration. */
object BlockingMigrationTarget : LabeledValue("BlockingMigration")
