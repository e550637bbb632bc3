/*
 * Declares persisted app-level settings as delegated properties on a FieldRecord. Each property is
 * bound to its own numeric field key and returns its default until a value is stored.
 */
package unnamed

class AppPreferences : FieldRecord(6, true) {
    var appId: String by StringPreference(FieldArgs(this, 10L, true, false, false), "")
    var active: Boolean by BooleanPreference(FieldArgs(this, 12L, true, false, false), true)
    var deviceId: String by StringPreference(FieldArgs(this, 13L, true, false, false), "")
    var platform: Int by IntValueDelegate(FieldArgs(this, 14L, true, false, false), 2)
    var buildNumber: Int by IntValueDelegate(FieldArgs(this, 16L, true, false, false), 6930)
    var packageName: String by StringPreference(FieldArgs(this, 22L, true, false, false), "com.example.app")
    var fcmToken: String? by ListPreference(FieldArgs(this, 25L, true, true, false), TypeConverters.stringConverter())
    // stored as the state's integer status code
    var scopedStorageMigrationStatus: ScopedStorageMigrationState by IntPropertyDelegate(
            FieldArgs(this, 26L, true, true, false),
            { statusCode: Int -> ScopedStorageMigrationState.fromStatusCode(statusCode) },
            { state: ScopedStorageMigrationState -> state.statusCode },
            ScopedStorageMigrationState.NONE.statusCode
    )

    companion object
}
