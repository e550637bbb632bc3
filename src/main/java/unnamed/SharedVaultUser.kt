/*
 * Describes a shared vault user as a FieldRecord whose properties are each stored through a
 * delegate, under a numeric field id and with a default value.
 */
package unnamed

class SharedVaultUser : FieldRecord(31, true) {

    var username: String by StringPreference(FieldArgs(this, 20L, true, false, false), "")
    var createdTime: Long by LongPreference(FieldArgs(this, 21L, true, false, false), 0L)
    var email: String by StringPreference(FieldArgs(this, 23L, true, false, false), "")
    var order: Long by LongPreference(FieldArgs(this, 24L, true, false, false), 0L)
    /**
     * Stored as its Int value, so BANNED is written as 2 and read back through fromValue.
     */
    var activeState: ActiveState by IntPropertyDelegate(
            FieldArgs(this, 25L, true, true, false),
            { ActiveState.fromValue(it) },
            { it.value },
            ActiveState.ACTIVE.value)
    /**
     * Stored as the ViewMode key. An unknown key reads back as GRID, the same value used as the
     * default.
     */
    var displayType: ViewMode by IntPropertyDelegate(
            FieldArgs(this, 36L, true, true, false),
            { ViewMode.fromKey(it) ?: ViewMode.GRID },
            { it.key },
            ViewMode.GRID.key)

    /**
     * LEFT and BANNED both make this false.
     */
    val isActive: Boolean
        get() = activeState == ActiveState.ACTIVE

    enum class ActiveState(val value: Int) {
        LEFT(0),
        ACTIVE(1),
        BANNED(2);

        companion object {
            // Unrecognized stored values are treated as active.
            fun fromValue(value: Int): ActiveState =
                    values().firstOrNull { it.value == value } ?: ACTIVE
        }
    }

    companion object
}
