package unnamed

import android.os.Environment
import android.system.ErrnoException
import android.system.OsConstants
import com.galtetor.app.App
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Utility for debugging file access errors when scoped storage applies.
 *
 * Each failure is reported once per source and exception trace combination.
 */
object ScopedStorageReporter {

    /**
     * Read and written only under its own lock. Entries are never removed, so it grows with each
     * distinct source and trace.
     */
    private val reportedPaths = mutableSetOf<String>()

    /**
     * The file path is replaced so the same failure on different files gives one key, e.g. "open
     * /a/b failed" becomes "open <filepath> failed".
     */
    private fun describeThrowable(file: File, throwable: Throwable) =
        "${throwable::class.java.name}(${(throwable.message.orEmpty()).replace(file.absolutePath, "<filepath>")})"

    /**
     * Whether the scoped storage migration has not happened yet and can run
     */
    fun isMigrationPending(): Boolean {
        val migrationManager = App.session.scopedStorageMigrationManager
        // From R on, the migration also needs scoped storage off or all-files access granted.
        return if (isR())
            !migrationManager.getMigrationState().isMigrated
                    && (!App.useScopedStorage
                    || Environment.isExternalStorageManager())
        else !migrationManager.getMigrationState().isMigrated
    }

    /**
     * Is manage external storage permission granted?
     */
    fun isStorageManagerGranted() = isR() && Environment.isExternalStorageManager()

    /**
     * If scoped storage is being enforced, we do not have All files access (Manage External Storage) permission
     * and the migration has not happened yet
     */
    fun isManageStorageRequired(): Boolean {
        val migrated = App.session.scopedStorageMigrationManager.getMigrationState().isMigrated
        val scopedStorageEnforced = App.useScopedStorage

        return isR() && scopedStorageEnforced &&
                !Environment.isExternalStorageManager() &&
                !migrated
    }

    /**
     * If `error` is a FileNotFoundException caused by EACCES or EPERM
     */
    fun isAccessDenied(error: Exception): Boolean {
        if (error !is FileNotFoundException) {
            return false
        }

        // A missing cause is not an ErrnoException, so this returns false.
        val root = error::cause.get()

        if (root !is ErrnoException) {
            return false
        }

        return root.errno == OsConstants.EACCES || root.errno == OsConstants.EPERM
    }

    fun reportScopedStorageFailure(error: IOException, file: File, source: String) {
        // Remote flag defaults to false, so nothing is reported unless it is enabled and running
        // on R or later.
        val debugging = App.requestConfig.getBooleanFlag("scoped-storage-file-access-debugging", false)
        if (isR() && debugging) {
            val throwables = mutableListOf<Throwable>()
            var root: Throwable? = error

            // Collects the cause chain from the outermost exception inward, which sets the order
            // of the joined trace.
            while (root != null && throwables.none { it === root }) {
                throwables.add(root)
                root = root.cause
            }

            val describeThrowable = throwables.joinToString("/") {
                describeThrowable(file, it)
            }

            // Dedup key, e.g. "sync/java.io.IOException(...)/android.system.ErrnoException(...)".
            val reportedPath = "$source/$describeThrowable"

            // Check and insert under one lock so two threads cannot both log the same key.
            synchronized(reportedPaths) {
                if (reportedPath in reportedPaths) {
                    // Repeats still go to Logger but skip the analytics event.
                    Logger.report(error, "$reportedPath has been previously reported")
                    return
                }

                reportedPaths.add(reportedPath)
            }

            val accessDenied = isAccessDenied(error)

            App.appConfig.logEvent(
                AnalyticsEvents.sysFileAccessError,
                "path" to file.absolutePath,
                "exception" to error::class.java.name,
                "exception trace" to describeThrowable,
                "is scoped storage exception" to accessDenied,
                "is using internal storage" to App.session.scopedStorageMigrationManager.isInternalStorage(),
                "is scoped storage enforced" to App.useScopedStorage,
                "is storage permission granted" to App.accountStore.getStoragePermissions().isGranted(),
                "is manage external storage required" to isManageStorageRequired(),
                "is storage manager" to isStorageManagerGranted(),
                "scoped migration state" to App.session.scopedStorageMigrationManager.getMigrationState().toLowerCaseName(),
                "source" to source
            )
        }
    }

    /**
     * Whether the user needs to grant Storage Manager permission, or already has
     */
    fun getStorageAccessState(): ImportRequirement =
        when {
            // Below R no extra permission applies. A granted permission is reported as RECOVERED
            // even when migration is done.
            !isR() -> ImportRequirement.NOT_REQUIRED
            isStorageManagerGranted() -> ImportRequirement.RECOVERED
            isManageStorageRequired() -> ImportRequirement.REQUIRED
            else -> ImportRequirement.NOT_REQUIRED
        }
}
