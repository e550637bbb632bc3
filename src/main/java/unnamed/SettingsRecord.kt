package unnamed

/**
 * The account's settings record (type 20, id "002"): its email and name, the sync and space saver
 * switches and the flags the account manager observes (keys 16 and 18).
 */
class SettingsRecord : SyncableEntity(20, true) {

    override fun randomId() = "002"

    var email: String by StringPreference(FieldArgs(this, 10L, true, false, false), "")

    var name: String by StringPreference(FieldArgs(this, 11L, true, false, false), "")

    var isSyncEnabled: Boolean by BooleanPreference(FieldArgs(this, 12L, true, false, false), false)

    var isPrimarySyncEnabled: Boolean by BooleanPreference(FieldArgs(this, 13L, true, false, false), true)

    var isFakeSyncEnabled: Boolean by BooleanPreference(FieldArgs(this, 14L, true, false, false), false)

    var isSpaceSaverEnabled: Boolean by BooleanPreference(FieldArgs(this, 15L, true, false, false), false)

    var authFlag: Boolean by BooleanPreference(FieldArgs(this, 16L, true, false, false), false)

    var isSpaceSaverActive: Boolean by BooleanPreference(FieldArgs(this, 17L, true, false, false), false)

    var settingsFlag: Boolean by BooleanPreference(FieldArgs(this, 18L, true, false, false), false)

    var isDowngradeStarted: Boolean by BooleanPreference(FieldArgs(this, 19L, true, false, false), false)

    /** The name the account shares vaults under: the name field, blank until the user gives one. */
    val sharedVaultKey: String get() = name

    /** Shows the NPS survey on its shorter schedule, without the remote flag. */
    var isNpsSurveyOverride: Boolean by BooleanPreference(FieldArgs(this, 24L, true, false, false), false)

    var retentionExperiment: String? by ListPreference(FieldArgs(this, 21L, true, true, false), TypeConverters.getStringConverter())

    /** The hashes of the account's real and decoy PINs by lock type (0 PIN, 1 pattern), as the server keeps them. */
    private val pinHashMap: Map<*, *>? by ListPreference(FieldArgs(this, 22L, false, false, false)) { it as? Map<*, *> }

    private val fakePinHashMap: Map<*, *>? by ListPreference(FieldArgs(this, 23L, false, false, false)) { it as? Map<*, *> }

    fun pinHashes(): Map<Long, String> = toHashes(pinHashMap)

    fun fakePinHashes(): Map<Long, String> = toHashes(fakePinHashMap)

    private fun toHashes(map: Map<*, *>?): Map<Long, String> =
        map.orEmpty().entries.associate { (it.key as Number).toLong() to it.value.toString() }

    /** The email as stored, read when the first email entry is created from it. */
    val storedEmail: String get() = email
}
