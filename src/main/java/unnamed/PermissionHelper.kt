package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** The permissions a feature needs, and the way to the app's system settings to grant them. */
class PermissionHelper(val activity: Activity? = null, val analytics: AnalyticsDispatcher? = null) {

    /** Break-in alerts take a photo with the front camera. */
    fun requiredPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)

    fun openAppSettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    companion object {
        fun isTiramisu(): Boolean = unnamed.isTiramisu()
    }
}
