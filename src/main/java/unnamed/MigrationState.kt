/*
 * Orders migration states by integer value, so every predicate compares values and not declaration
 * order; fromValue maps stored integers back to states, and two string forms show both name and
 * value.
 */
package unnamed

import java.util.Locale

enum class MigrationState(val value: Int) {
    ERROR(-1),
    UNKNOWN(0),
    SYNCED(1),

    ELIGIBLE(2),

    PREPARED(3),
    MIGRATING(4),
    MIGRATED(5),
    REWRITE_BOOTED(6),
    MIGRATION_COMPLETE(200);

    fun isRewriteMigrated(): Boolean = value >= MIGRATED.value
    /**
     * True for ERROR, UNKNOWN, SYNCED and ELIGIBLE.
     */
    fun isRevertable(): Boolean = value <= ELIGIBLE.value
    fun isCleanupRequired(): Boolean = this == MIGRATED || this == REWRITE_BOOTED
    fun isError(): Boolean = this == ERROR
    fun isCleanupFinished(): Boolean = this == MIGRATION_COMPLETE

    fun isAtLeast(target: MigrationState): Boolean = value >= target.value

    fun isMigrationReady(): Boolean = value >= PREPARED.value

    fun toAnalyticString(): String {
        return name.lowercase(Locale.ROOT) + " ($value)"
    }

    override fun toString(): String {
        return "$name ($value)"
    }

    companion object {
        fun fromValue(value: Int?): MigrationState {
            // Null or unknown values, e.g. 7, become UNKNOWN.
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
