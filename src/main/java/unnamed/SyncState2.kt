/*
 * Lists the stages of a sync and migration as ordered Int codes, and answers questions about a
 * stage by comparing those codes.
 */
package unnamed

import java.util.Locale

enum class SyncState2(val value: Int) {
    SERVER_FAILED   (-1),

    UNKNOWN         (0),

    SYNCED          (1),

    REQUESTED       (2),

    FILES_PREPARING (3),

    FILES_PREPARED  (4),

    FINISH_REQUESTED(5),

    FILES_FINISHING (6),

    FILES_MIGRATED  (7),

    SERVER_MIGRATED (8);

    fun isAtLeast(target: SyncState2): Boolean {
        // Compares codes, so FILES_PREPARED (4) is at least REQUESTED (2), and SERVER_FAILED (-1)
        // is below every other stage.
        return value >= target.value
    }

    fun isPendingServerUpdate(): Boolean {
        return when(this) {
            UNKNOWN,
            REQUESTED,
            FILES_PREPARING,
            FINISH_REQUESTED,
            FILES_FINISHING,
            FILES_MIGRATED  -> true
            else -> false
        }
    }

    /**
     * True only for FILES_MIGRATED (7) and SERVER_MIGRATED (8).
     */
    fun isServerMigrated() = this.value >= FILES_MIGRATED.value

    fun toAnalyticsString() = "${name.lowercase(Locale.ROOT)} ($value)"

    override fun toString() = "$name ($value)"

    companion object {

        // Values at or above SERVER_MIGRATED map to it; unmatched or null values map to UNKNOWN.
        fun fromValue(value: Int?): SyncState2 {
            return when {
                value == null -> UNKNOWN
                // For example, 12 becomes SERVER_MIGRATED and -5 becomes UNKNOWN.
                value >= SERVER_MIGRATED.value -> SERVER_MIGRATED
                else -> values().firstOrNull { it.value == value } ?: UNKNOWN
            }
        }
    }
}
