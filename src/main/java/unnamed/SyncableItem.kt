/*
 * Base for syncable records whose owner, timestamps and sort order are stored through field
 * delegates keyed by numeric ids.
 */
package unnamed

abstract class SyncableItem(type: Int, syncableDefault: Boolean) : FieldRecord(
    type,
    syncableDefault
), Comparable<SyncableItem> {
    var owner: String? by ListPreference(FieldArgs(this, 6L, true, false, false), TypeConverters.stringConverter())
    var createdTime: Long by LongPreference(FieldArgs(this, 21L, true, false, false), 0L)
    var modifiedTime: Long by LongPreference(FieldArgs(this, 22L, true, false, false), 0L)
    var order: Long by LongPreference(FieldArgs(this, 24L, true, false, false), 0L)

    /**
     * Stamps creation in whole seconds and copies it into modified time and order, so 12_345 ms
     * gives 12 for all three.
     */
    override fun regenerateId() {
        super.regenerateId()
        createdTime = System.currentTimeMillis() / 1000
        modifiedTime = createdTime
        order = createdTime
    }

    /**
     * Orders items by order alone, so two items with equal order compare as equal.
     */
    override operator fun compareTo(other: SyncableItem) = order.compareTo(other.order)
}
