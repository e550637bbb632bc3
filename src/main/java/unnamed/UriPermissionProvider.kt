/*
 * Gives ContentProvider subclasses a base where every data operation first runs
 * checkUriPermissionPolicy and then returns no data: null from query, insert and getType, 0 from
 * update and delete. These overrides are final, so subclasses cannot skip the check.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Build

/**
 * Content provider that rejects Uri permission grants to other packages on API 26 to 28
 */
abstract class UriPermissionProvider : ContentProvider() {
    /**
     * Reports successful creation; nothing is initialised.
     */
    override fun onCreate(): Boolean {
        return true
    }

    final override fun query(uri: Uri,
                             projection: Array<out String>?,
                             selection: String?,
                             selectionArgs: Array<out String>?,
                             sortOrder: String?): Cursor? {
        checkUriPermissionPolicy()
        return null
    }

    final override fun insert(uri: Uri, values: ContentValues?): Uri? {
        checkUriPermissionPolicy()
        return null
    }

    final override fun update(uri: Uri,
                              values: ContentValues?,
                              selection: String?,
                              selectionArgs: Array<out String>?): Int {
        checkUriPermissionPolicy()
        return 0
    }

    final override fun delete(uri: Uri,
                              selection: String?,
                              selectionArgs: Array<out String>?): Int {
        checkUriPermissionPolicy()
        return 0
    }

    final override fun getType(uri: Uri): String? {
        checkUriPermissionPolicy()
        return null
    }

    @SuppressLint("NewApi")
    fun checkUriPermissionPolicy() {
        // The range O..(Q - 1) is inclusive, so Q and later, like every release before O, skip the
        // check.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..(Build.VERSION_CODES.Q - 1)) {
            val callingPackage = callingPackage
            // A null caller counts as foreign, so only a caller whose package equals this
            // provider's own package name gets through.
            if (callingPackage == null ||
                    callingPackage != context?.packageName) {
                throw SecurityException("Provider does not allow Uri permissions to be granted")
            }
        }
    }
}
