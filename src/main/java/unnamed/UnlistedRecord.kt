/*
 * Extends SyncableEntity(30, true) and exposes numbered record fields through property delegates,
 * each with a default for when the field is unset. The credit counters come in prepaid,
 * subscription and free groups, each covering call seconds, text messages and general credits.
 */
package unnamed

class UnlistedRecord : SyncableEntity(30, true) {
    /**
     * Stored as its Int value in field 10 and mapped back through fromValue, so an unknown stored
     * value reads as GENERAL.
     */
    var creditType by IntPropertyDelegate(
        RecordField(this, 10L, true, true, false),
        { value: Int -> UnlistedCreditType.fromValue(value) },
        { type: UnlistedCreditType -> type.value },
        UnlistedCreditType.GENERAL.value
    )

    var created by IntValueDelegate(RecordField(this, 5L, true, false, false), 0)

    var lineId by StringPreference(RecordField(this, 11L, true, false, false), "")

    var activeLine by BooleanPreference(RecordField(this, 30L, true, false, false), true)

    var prepaidCallSeconds by IntValueDelegate(RecordField(this, 12L, true, false, false), 0)

    var prepaidTextMessages by IntValueDelegate(RecordField(this, 13L, true, false, false), 0)

    var prepaidGeneralCredits by IntValueDelegate(RecordField(this, 14L, true, false, false), 0)

    var subscriptionCallSeconds by IntValueDelegate(RecordField(this, 15L, true, false, false), 0)

    var subscriptionTextMessages by IntValueDelegate(RecordField(this, 16L, true, false, false), 0)

    var subscriptionGeneralCredits by IntValueDelegate(RecordField(this, 17L, true, false, false), 0)

    var freeCallSeconds by IntValueDelegate(RecordField(this, 18L, true, false, false), 0)

    var freeTextMessages by IntValueDelegate(RecordField(this, 19L, true, false, false), 0)

    var freeGeneralCredits by IntValueDelegate(RecordField(this, 20L, true, false, false), 0)

    enum class UnlistedCreditType(val value: Int) {
        GENERAL(0),
        SPECIFIC(1);

        companion object {
            /**
             * Searches the two constants in order, and any value other than 0 or 1 falls back to
             * GENERAL. For example, 7 gives GENERAL.
             */
            fun fromValue(value: Int): UnlistedCreditType =
                values().find { it.value == value } ?: GENERAL
        }
    }

    companion object
}
