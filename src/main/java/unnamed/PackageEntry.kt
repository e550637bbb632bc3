/*
 * Defines a syncable record, built with SyncableEntity arguments 7 and true, whose properties are
 * each stored through a delegate under a numeric field id from 10 to 35. Nullable fields use
 * ListPreference or MappedDelegate2 with an int converter. MappedDelegate2 maps stored ints to
 * PackageState or PackageExpirationReason and back, passing null through in both directions.
 * Non-nullable fields have defaults: an empty name, false for pending payment, and an empty list
 * or map.
 */
package unnamed

public class PackageEntry : SyncableEntity(7, true) {

    /**
     * A stored null stays null and any other int goes through fromPackageState; writing stores the
     * state's packageState int, or null for a null state.
     */
    public var packageState: PackageState? by MappedDelegate2(
        FieldArgs(this, 10L, true, true, false),
        { integer: Int? ->
            if (integer == null) {
                null
            } else {
                PackageState.Companion.fromPackageState(integer)
            }
        },
        { state: PackageState? -> state?.packageState },
        TypeConverters.intConverter
    )

    public var name: String by StringPreference(FieldArgs(this, 11L, true, false, false), "")

    public var pendingPayment: Boolean by BooleanPreference(FieldArgs(this, 20L, true, false, false), false)

    public var expirationTimestamp: Int? by ListPreference(FieldArgs(this, 21L, true, true, false), TypeConverters.intConverter)

    public var extraTimeInSeconds: Int? by ListPreference(FieldArgs(this, 22L, true, true, false), TypeConverters.intConverter)

    public var computedExpirationTimestamp: Int? by ListPreference(FieldArgs(this, 23L, true, true, false), TypeConverters.intConverter)

    public var appsToDowngrade: List<Int> by DefaultedPreference(FieldArgs(this, 30L, true, false, false), emptyList(), TypeConverters.intListConverter)

    /**
     * Same mapping as packageState, but using PackageExpirationReason.fromCode and the reason
     * field.
     */
    public var expirationReason: PackageExpirationReason? by MappedDelegate2(
        FieldArgs(this, 31L, true, true, false),
        { integer: Int? ->
            if (integer == null) {
                null
            } else {
                PackageExpirationReason.fromCode(integer)
            }
        },
        { value: PackageExpirationReason? -> value?.reason },
        TypeConverters.intConverter
    )

    public var cancellationTimestamp: Int? by ListPreference(FieldArgs(this, 32L, true, true, false), TypeConverters.intConverter)

    public var freeExpirationTimestamp: Int? by ListPreference(FieldArgs(this, 33L, true, true, false), TypeConverters.intConverter)

    public var freeExtraTimeInSeconds: Int? by ListPreference(FieldArgs(this, 34L, true, true, false), TypeConverters.intConverter)

    public var metadata: Map<*, *> by DefaultedPreference(FieldArgs(this, 35L, true, false, false), emptyMap<Any, Any>(), MapCast)

    public companion object

    /**
     * Casts the stored value straight to a map, so a value of any other type throws
     * ClassCastException when metadata is read.
     */
    public object MapCast: Function1<Any, Map<*, *>> {
        override fun invoke(it: Any): Map<*, *> {
            return it as Map<*, *>
        }
    }
}
