package unnamed

import android.Manifest
import android.app.Activity
import android.widget.Toast

/** The permissions the legacy camera needs, and what happens when they are refused. */
class CameraPermissionHelper {
    fun requiredPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)

    /** Without the camera there is nothing to show: the user is told and the screen closes. */
    fun onPermissionDenied(activity: Activity) {
        Toast.makeText(activity, ResourceIds.cameraUnavailable, Toast.LENGTH_LONG).show()
        activity.finish()
    }
}
