package unnamed

/** A document that the legacy-to-rewrite migration may have written. */
interface LegacyMigratable : Document2 {
    val isLegacyMigrated: Boolean
}
