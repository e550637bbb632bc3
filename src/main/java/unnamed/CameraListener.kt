/*
 * Callbacks a camera screen receives for flash, video, timer, grid and focus toggles, camera
 * readiness, shutter and errors.
 */
package unnamed

import android.hardware.Camera
import androidx.annotation.StringRes

interface CameraListener {
    fun onFlashStateChanged(enabled: Boolean)
    fun onVideoStateChanged(status: Boolean)
    fun onTimerStateChanged(status: Boolean)
    fun onGridStateChanged(status: Boolean)
    fun onFocusStateChanged(status: Boolean)
    fun onCameraReady(camera: Camera)
    /**
     * Takes a string resource id, not display text.
     */
    fun showErrorMessage(@StringRes message: Int)
    fun onShutter()
}
