package unnamed

/** The scoped storage migration run that a log describes: config version, state and device. */
data class MigrationLogState(
    val migrationVersion: Int,
    val state: SignupStatus,
    val deviceId: String
)
