package unnamed

import android.content.Context
import androidx.core.content.edit

/**
 * What this device has done with each manifest: the steps of the legacy import, the verification
 * jobs and whether a manifest is kept local only. Kept in the "local_manifests" preferences.
 */
class LocalManifestStore(context: Context) {
    private val prefs = context.getSharedPreferences("local_manifests", Context.MODE_PRIVATE)

    private fun isSet(step: String, manifestId: String) = prefs.getBoolean("$step:$manifestId", false)

    private fun set(step: String, manifestId: String, value: Boolean) = prefs.edit { putBoolean("$step:$manifestId", value) }

    fun isLocal(manifestId: String) = isSet("local", manifestId)

    fun setLocal(manifestId: String, local: Boolean) = set("local", manifestId, local)

    /** The legacy msgpack manifest was imported. */
    fun isMessagepackDone(manifestId: String) = isSet("messagepack", manifestId)

    fun setManifestImported(manifestId: String, done: Boolean) = set("messagepack", manifestId, done)

    /** The records of the pre-manifest export were queued for import. */
    fun isPreManifestDone(manifestId: String) = isSet("pre_manifest", manifestId)

    fun setExportImported(manifestId: String, done: Boolean) = set("pre_manifest", manifestId, done)

    /** A merge runs once: it counts as done as soon as it started. */
    fun isMergeDone(manifestId: String) = isSet("merge", manifestId)

    fun setMergeStarted(manifestId: String, started: Boolean) = set("merge", manifestId, started)

    fun isRestoreDone(manifestId: String) = isSet("restore", manifestId)

    fun setRestoreDone(manifestId: String, done: Boolean) = set("restore", manifestId, done)

    /** Set when the restore of the originals finished. */
    fun setSettingDone(manifestId: String, done: Boolean) = set("restore", manifestId, done)

    /** The legacy pattern passwords were converted to the common login form. */
    fun isPasswordMigrationDone() = prefs.getBoolean("password_migration", false)

    fun setPasswordMigrationDone(done: Boolean) = prefs.edit { putBoolean("password_migration", done) }

    fun isFilterApplied(manifestId: String) = isSet("filter", manifestId)

    fun setFilterApplied(manifestId: String, applied: Boolean) = set("filter", manifestId, applied)

    fun isCloudSynced(manifestId: String) = isSet("cloud_synced", manifestId)

    fun markComplete(manifestId: String, complete: Boolean) = set("reverify", manifestId, complete)

    fun markHashReuploadComplete(manifestId: String) = set("hash_reupload", manifestId, true)

    fun isHashReuploadDone(manifestId: String) = isSet("hash_reupload", manifestId)

    fun isReverifyDone(manifestId: String) = isSet("improved_verification", manifestId)

    fun markVerificationComplete(manifestId: String) = set("improved_verification", manifestId, true)

    /** Records whose own counter is below this one are due for the improved verification. */
    fun verificationCounter(): Int = prefs.getInt("verification_counter", 1)

    /** A record already re-verified, known by its creation time. */
    fun isExcluded(createdTime: Long) = createdTime.toString() in processedTimes()

    fun markProcessed(createdTime: Long) = prefs.edit { putStringSet("processed", processedTimes() + createdTime.toString()) }

    private fun processedTimes(): Set<String> = prefs.getStringSet("processed", emptySet()) ?: emptySet()

    /** The old userlog files were read into the accounts manifest. */
    fun isMigrated() = prefs.getBoolean("userlog_migrated", false)

    fun setMigrated(migrated: Boolean) = prefs.edit { putBoolean("userlog_migrated", migrated) }
}
