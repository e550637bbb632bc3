package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Whether the app holds the storage permissions that import and export need (the media read
 * permissions from Android 13 on, external storage before; writing only up to Android 10), and how analytics reports that.
 */
class StoragePermissionState(private val context: Context) {

    fun isGranted(): Boolean = permissionGroups().all { group ->
        group.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /** Storage is restricted while any group is not granted. */
    fun isAccountRestricted(): Boolean = !isGranted()

    fun permissionState(): Map<String, Any?> = eventProperties()

    fun eventProperties(): Map<String, Any?> = mapOf("storage permission granted" to isGranted())

    companion object {
        /** Each group is asked for at once; all of them are needed. */
        @JvmStatic
        fun permissionGroups(): List<Array<String>> =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    listOf(arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO))
                Build.VERSION.SDK_INT > Build.VERSION_CODES.Q -> listOf(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                else -> listOf(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            }
    }
}
