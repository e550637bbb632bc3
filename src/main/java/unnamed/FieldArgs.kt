package unnamed

/**
 * Bundles a field record with its key and its sync flags.
 */
data class FieldArgs(
        val record: FieldRecord,
        val key: Long,
        val syncable: Boolean,
        val syncWhenNull: Boolean,
        val triggerSyncOnChange: Boolean
)

/** The field's arguments under the name the app registration record uses. */
typealias EntityField = FieldArgs

/** The field's arguments under the name the unlisted line record uses. */
typealias RecordField = FieldArgs
