package unnamed

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.galtetor.app.camera.widget.CameraPreviewView

// The views and extras of the legacy camera screen (com.galtetor.app.camera.CameraActivity).

fun Activity.getCameraPreview(): CameraPreviewView = requireViewById(ViewIds.camera_preview)

/** The white flash shown over the preview when a photo is taken. */
fun Activity.getCameraShutterFeedback(): View = requireViewById(ViewIds.camera_shutter_feedback)

/** The shutter button. */
fun Activity.getCaptureView(): View = requireViewById(ViewIds.capture_view)

fun Activity.getDoneView(): View = requireViewById(ViewIds.done_view)

fun Activity.getFacingToggle(): ImageView = requireViewById(ViewIds.facing_toggle)

fun Activity.getFlashToggle(): ImageView = requireViewById(ViewIds.flash_toggle)

/** The extra of the starting intent under [key]; null when absent. */
@Suppress("DEPRECATION")
fun Activity.getExtra(key: String): Any? = intent?.extras?.get(key)
