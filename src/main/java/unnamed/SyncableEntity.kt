/*
 * Abstract record base that adds sync bookkeeping fields: client and server versions plus deleted,
 * managed and modified flags. Each field is a delegated preference bound to this record under its
 * own numeric key, with a default value.
 */
package unnamed

abstract class SyncableEntity(
    type: Int,
    isSyncableDefault: Boolean
) :
    FieldRecord(type, isSyncableDefault) {
    /**
     * A fresh record starts with clientVersion 1 and serverVersion 0.
     */
    internal var clientVersion: Long by LongPreference(
        args = FieldArgs(
            record = this,
            key = 0L,
            false,
            false,
            false
        ),
        defaultValue = 1L
    )

    internal var serverVersion: Long by LongPreference(
        args = FieldArgs(
            record = this,
            key = 2L,
            false,
            false,
            false
        ),
        defaultValue = 0L
    )

    internal var deleted: Boolean by BooleanPreference(
        args = FieldArgs(
            record = this,
            key = 3L,
            false,
            false,
            false
        ),
        defaultValue = false
    )

    internal var managed: Boolean by BooleanPreference(
        args = FieldArgs(
            record = this,
            key = -31L,
            false,
            false,
            false
        ),
        defaultValue = false
    )

    internal var modified: Boolean by BooleanPreference(
        args = FieldArgs(
            record = this,
            key = -30L,
            false,
            false,
            false
        ),
        defaultValue = false
    )

    companion object {
        // True only for keys of 3 or more. Among the keys here, that is only deleted's 3; 0, 2,
        // -30 and -31 give false.
        fun isVersionSupported(key: Long) = key >= 3L
    }
}
