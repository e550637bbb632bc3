package unnamed

import android.Manifest
import android.content.Context
import java.io.File
import com.galtetor.app.App
import com.galtetor.core.io.FileIO

object InstallStateResolver {

    /**
     * Works out the install state from the stored install marker and whether the root directory exists.
     */
    fun resolveInstallState(context: Context, externalStorageState: String): InstallState2 {
        val hasInstalledRootDir = AppPreferences2.hasInstalledRootDirectory(context)
        val rootDirExists = rootExists()

        // Under scoped storage rootExists is always false, so only this branch runs there.
        return if (!rootDirExists) {
            if (hasInstalledRootDir) {
                // Under scoped storage the root is never checked, so the marker alone means
                // installed.
                if (App.useScopedStorage) {
                    InstallState2.INSTALLED
                } else {
                    // The root was installed before but can't be found now
                    val root = App.rootDir
                    val analytics = App.appConfig
                    // The marker is left set, so every launch logs this event and returns
                    // MISSING_GALTETOR until the root is back.
                    analytics.logEvent(
                            AnalyticsEvents.sysRootDirTampered,
                            "trigger" to "missing",
                            "raw_storage_state" to externalStorageState,
                            "root_path" to root.absolutePath,
                            "root_exists" to root.exists(),
                            "root_is_directory" to root.isDirectory,
                            "storage_permission_granted" to hasMediaPermission(context),
                            "scoped_storage_enforced" to App.useScopedStorage
                    )
                    InstallState2.MISSING_GALTETOR
                }
            } else {
                // Under scoped storage the install marker is set right away
                val analytics = App.appConfig

                analytics.logEvent(
                        AnalyticsEvents.freshInstall,
                        "is scoped storage enforced" to App.useScopedStorage
                )

                // Without scoped storage the marker stays unset here and is only set once
                // ensureRootDirectory creates the root.
                if (App.useScopedStorage) {
                    AppPreferences2.setHasInstalledRootDirectory(context)
                }

                InstallState2.FRESH_INSTALL

            }
        } else {
            val installState = if (hasInstalledRootDir) {
                InstallState2.INSTALLED
            } else {
                InstallState2.REINSTALL
            }
            // Set in both cases, so the next launch that finds the root returns INSTALLED.
            AppPreferences2.setHasInstalledRootDirectory(context)
            installState
        }
    }

    /**
     * Makes sure the root directory exists, trying up to three times,
     * and marks it as installed once it does.
     */
    fun ensureRootDirectory(context: Context?, root: File): Boolean {
        // Up to three attempts (i = 0, 1, 2). exists() is checked each time, so a directory made
        // by someone else also counts. If all three fail, it returns false and leaves the marker
        // unchanged.
        for (i in 0..2) {
            if (root.exists() || root.mkdirs()) {
                AppPreferences2.setHasInstalledRootDirectory(context)
                return true
            }
        }

        return false
    }

    /**
     * Checks media permission. This differs based on the android version
     */
    fun hasMediaPermission(context: Context): Boolean {
        return when {
            // The first matching branch wins, so this check must stay above isTiramisu. Here
            // limited access through READ_MEDIA_VISUAL_USER_SELECTED also counts as granted.
            isUpsideDownCake() -> {
                context.hasPermissions(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                ) || context.hasPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            }
            isTiramisu() -> {
                context.hasPermissions(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            }
            else -> {
                // Older versions use write storage permission instead of the media read
                // permissions.
                context.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    /**
     * @return true if the root directory exists; always false under scoped storage
     */
    fun rootExists(): Boolean {
        if (App.useScopedStorage) {
            // we don't need to check if root directory exists
            return false
        }

        try {
            // An ErrnoException is rethrown as a RuntimeException rather than treated as a missing
            // root.
            return FileIO.exists(App.rootDir)
        } catch (e: FileIO.ErrnoException) {
            // The state of the filesystem is unknown, so the launch is aborted
            throw RuntimeException("Error checking root existence; aborting app launch", e)
        }
    }

    enum class InstallState2 {
        /**
         * No install marker and no root directory
         */
        FRESH_INSTALL,

        /**
         * The install marker is set but the root directory is missing
         */
        MISSING_GALTETOR,

        /**
         * The install marker is set and the root directory exists, or scoped storage is used
         */
        INSTALLED,

        /**
         * The root directory exists but the install marker is missing
         */
        REINSTALL,
    }
}
