package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.utilities.FileUtils
import com.google.android.material.snackbar.Snackbar
import java.io.File

/**
 * Takes a photo with the system camera for the rewrite screens: the camera writes into the app's
 * camera cache (see CameraFiles), and the taken photo comes back as an ImportFile to import.
 */
object CameraHelper {
    private const val AUTHORITY = "com.getkeepsafe.morpheus.FileProvider"

    /** The photo the camera was last asked to write; read once by [getCapturedFile]. */
    private var pendingUri: Uri? = null

    fun hasPermissions(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** True when the camera may be used now; else asks for the permission under [requestCode]. */
    fun checkPermissions(activity: Activity, requestCode: Int): Boolean {
        if (hasPermissions(activity)) return true
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), requestCode)
        return false
    }

    fun launchCamera(activity: Activity, requestCode: Int) {
        val dir = File(activity.cacheDir, "camera").apply { mkdirs() }
        val uri = FileProvider.getUriForFile(activity, AUTHORITY, File(dir, "camera_${System.currentTimeMillis()}.jpg"))
        pendingUri = uri
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, requestCode)
    }

    /** The photo taken, or null when the camera was cancelled or wrote nothing. */
    fun getCapturedFile(context: Context, resultCode: Int): ImportFile? {
        val uri = pendingUri?.toString() ?: return null
        pendingUri = null
        val file = CameraFiles.getCameraFile(context, uri)
        if (resultCode != Activity.RESULT_OK || !file.exists()) return null
        return ImportFile(uri, file.path, file.length(), fileMetadata = CameraFiles.getCameraMetadata(context, uri), mimeType = "image/jpeg")
    }

    fun hasEnoughSpace(context: Context, size: Long): Boolean = FileUtils.hasEnoughSpace(size)

    fun showPermissionDenied(view: View) {
        Snackbar.make(view, R.string.permissionNeededMessage, Snackbar.LENGTH_LONG).show()
    }
}
