/*
 * Models an app registration as a syncable entity whose properties are delegates, each bound to a
 * numbered field of this entity and given a default value. The companion factory fills a new
 * registration from an unsynced data record plus the build number, package name and device
 * description passed in.
 */
package unnamed

import java.util.Locale

class AppRegistration : SyncableEntity(6, true) {
  var applicationId by StringPreference(EntityField(this, 10L, true, false, false), "")

  var publicKey by StringPreference(EntityField(this, 11L, true, false, false), "")

  var active by BooleanPreference(EntityField(this, 12L, true, false, false), true)

  var deviceId by StringPreference(EntityField(this, 13L, true, false, false), "")

  var platform by IntValueDelegate(EntityField(this, 14L, true, false, false), 2)

  var deviceDescription by StringPreference(EntityField(this, 15L, true, false, false), "")

  var buildNumber by IntValueDelegate(EntityField(this, 16L, true, false, false), 0)

  var country by StringPreference(EntityField(this, 17L, true, false, false), "")

  var packageName by StringPreference(EntityField(this, 22L, true, false, false), "")

  /**
   * Unlike the scalar fields, this one is a list, with each element converted by the string
   * converter.
   */
  var fcmToken by ListPreference(EntityField(this, 25L, true, true, false), TypeConverters.stringConverter())

  var unmanagedItemCount by IntValueDelegate(EntityField(this, 26L, true, false, false), 0)

  var spaceSavedItemCount by IntValueDelegate(EntityField(this, 28L, true, false, false), 0)

  var spaceSavedItemSize by LongPreference(EntityField(this, 29L, true, false, false), 0L)

  var reinstallCount by IntValueDelegate(EntityField(this, 30L, true, false, false), 0)

  var androidChangesConsent by BooleanPreference(EntityField(this, 31L, true, false, false), false)

  /**
   * The stored int maps to a MigrationState through fromValue and back through its value, so the
   * default is UNKNOWN's value.
   */
  var clientMigrationStatus by IntPropertyDelegate(EntityField(this, 40L, true, true, false),
      { MigrationState.fromValue(it) }, { it.value }, MigrationState.UNKNOWN.value)

  companion object {
    fun fromDataRecord(
      dataRecord: UnsyncedDataRecord,
      versionCode: Int,
      packageName: String,
      deviceDescription: String
    ): AppRegistration {
      return AppRegistration().apply {
        regenerateId()
        applicationId = dataRecord.applicationId
        // The record's key goes through PlatformHelper.toPem before it is stored, since the field
        // holds a string.
        publicKey = PlatformHelper.toPem(dataRecord.publicKey)
        active = true
        deviceId = dataRecord.deviceId
        // The this qualifier picks the property, because the parameter of the same name shadows
        // it.
        this.deviceDescription = deviceDescription
        buildNumber = versionCode
        // Locale's country is a region code, which is empty for a locale without a region; the
        // elvis turns a null from this platform call into an empty string too.
        country = Locale.getDefault().country ?: ""
        this.packageName = packageName
      }
    }
  }
}
