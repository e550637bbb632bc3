package unnamed

/** A shared vault's own record (type 30, id = the vault's manifest id): its name, owner and state. */
class MediaEvent : FieldRecord(30, true) {

    var title: String by StringPreference(FieldArgs(this, 20L, true, false, false), "")
    var owner: String by StringPreference(FieldArgs(this, 21L, true, false, false), "")
    var active: Boolean by BooleanPreference(FieldArgs(this, 22L, true, false, false), true)

    val text: String get() = title
    val isHidden: Boolean get() = !active

    fun name(): String = title
    fun getName(): String = title
    fun ownerId(): String = owner

    fun updateName(name: String) {
        title = name
    }
}
