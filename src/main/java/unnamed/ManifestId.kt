/*
 * Identifies a manifest by id and derives its files: current manifests under the app data
 * directory, legacy ones under external storage or app data, and relative path strings per id.
 * Equality and hashing use only the id.
 */
package unnamed

import android.os.Environment

import com.galtetor.app.App

import java.io.File

class ManifestId(
    val id: String,
    val legacyAppDirectory: String?,
    val legacyBackupDirectory: String?
) {
    /**
     * The leading slash still resolves under the app data directory, since File(parent, child)
     * joins the two.
     */
    fun getBackupManifestFile(): File = File(getAppDataDir(), "/manifests/$id/manifest_backup.mpack")

    fun getAppManifestFile(): File = File(getAppDataDir(), "/manifests/$id/manifest.mpack")

    /**
     * Null when legacyAppDirectory is null, as for ACCOUNTS; unlike the legacy backup file, it
     * sits under external storage.
     */
    fun getLegacyAppFile(): File? = legacyAppDirectory?.let { File(getExternalStorage(), it) }

    fun getLegacyBackupFile(): File? = legacyBackupDirectory?.let { File(getAppDataDir(), it) }

    fun getLegacyBackupManifest(): File? = getLegacyBackupFile()?.let { File(it, "manifest.json") }

    fun getLegacyAppManifest(): File? = getLegacyAppFile()?.let { File(it, "manifest.json") }

    /**
     * Checks only all, so ids added by getOrCreate report false.
     */
    fun isRegistered() = contains(id)

    fun getManifestFile() = File(getManifestDirectory(), "manifest.mpack")

    fun getManifestDirectory() = File(getExternalStorage(), ".galtetor_morpheus/manifests/$id")

    override fun hashCode(): Int = id.hashCode()

    override fun equals(other: Any?): Boolean = other is ManifestId && other.id == id

    companion object {
        @JvmField
        val PRIMARY = ManifestId(AppBrand.brand.primaryManifestName(), ".galtetor_morpheus", "PRIMARY")

        @JvmField
        val FAKE = ManifestId("fake", ".galtetor_morpheus2", "FAKE")

        @JvmField
        val ACCOUNTS = ManifestId("accounts", null, null)

        val all: Map<String, ManifestId> = mapOf(
            PRIMARY.id to PRIMARY, FAKE.id to FAKE
        )

        /**
         * Starts as a copy of all, so getOrCreate returns the same PRIMARY and FAKE instances;
         * additions never reach all.
         */
        val mutableRegistry: HashMap<String, ManifestId> = HashMap(all)

        private fun getAppDataDir(): File = App.accountStore.appDataDirectory()

        private fun getExternalStorage(): File = Environment.getExternalStorageDirectory()

        @JvmStatic
        fun contains(id: String): Boolean = all.containsKey(id)

        @JvmStatic
        fun find(id: String): ManifestId? = all[id]

        fun getOrCreate(id: String): ManifestId {
            // Blank ids throw IllegalArgumentException; an unknown id gets one cached instance
            // without legacy directories.
            require(id.isNotBlank())
            return mutableRegistry.getOrPut(id) { ManifestId(id, null, null) }
        }

        fun getFilesPath(manifestId: String): String {
            // For example, "abc" gives "photos/vaults/abc/files"; the accounts id throws because
            // it has no files path.
            return when (manifestId) {
                PRIMARY.id -> "files/v3.1/$manifestId"
                FAKE.id -> "files/v3/$manifestId"
                ACCOUNTS.id -> throw IllegalArgumentException("Account manifests cannot have files")
                else -> "photos/vaults/$manifestId/files"
            }
        }

        fun getManifestPath(manifestId: String): String {
            return when (manifestId) {
                PRIMARY.id ->  "manifests/$manifestId"
                // FAKE uses the fixed name "secondary" instead of its id; for example, "abc" gives
                // "photos/vaults/abc".
                FAKE.id -> "manifests/secondary"
                ACCOUNTS.id -> "account/manifest"
                else -> "photos/vaults/$manifestId"
            }
        }

        fun getDefault() = getOrCreate(AppBrand.brand.defaultManifestId())
    }
}

/** The legacy code names the manifest ids by kind and by type as well. */
typealias ManifestKind = ManifestId

typealias ManifestType = ManifestId
