/*
 * Runs a full-screen camera capture screen: user input goes to a CameraCapturePresenter, and the
 * presenter's CameraListener callbacks update the views. onCreate attaches click and touch
 * handlers, builds the presenter from the intent extras and then asks for permissions. The
 * companion helpers read the presenter only when an event fires, after onCreate has assigned it.
 * Preview touches always reach a GestureDetector and reach a ScaleGestureDetector only while
 * pinchZoomEnabled is true, a flag written only by onFlashStateChanged. onPause and onResume
 * forward to presenter.onSuccess and presenter.onError.
 */
package com.galtetor.app.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.Camera
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.annotation.StringRes
import com.galtetor.app.base.view.PrivateActivity
import unnamed.CameraCapturePresenter
import unnamed.CameraListener
import unnamed.DrawableIds
import unnamed.LayoutIds
import unnamed.ViewUtils
import unnamed.getCameraPreview
import unnamed.getCameraShutterFeedback
import unnamed.getCaptureView
import unnamed.getDoneView
import unnamed.getExtra
import unnamed.getFacingToggle
import unnamed.getFlashToggle

class CameraActivity : PrivateActivity(), CameraListener {

    private lateinit var presenter: CameraCapturePresenter
    /**
     * Nullable, but both detectors are created before the preview touch listener is attached, so
     * the !! in onPreviewTouch finds them set.
     */
    private var gestureDetector: GestureDetector? = null
    private var scaleGestureDetector: ScaleGestureDetector? = null
    /**
     * Starts false, and onCreate sets it to false again through onFlashStateChanged(false).
     */
    private var pinchZoomEnabled = false

    override fun getLayoutId() = LayoutIds.activity_camera

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        // Locks the screen to the device's natural orientation, so sensor rotation does not
        // recreate the activity.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        getFacingToggle().setOnClickListener { onShutterClick(this, it) }
        getFlashToggle().setOnClickListener { onFlashClick(this, it) }
        getCaptureView().setOnClickListener { onAlbumClick(this, it) }
        getDoneView().setOnClickListener { onCloseClick(this, it) }

        // MANIFEST_ID is required: a missing extra throws at the !!, and a value that is not a
        // String fails the cast; ALBUM_ID may be absent and stays null.
        val manifestId = getExtra("MANIFEST_ID")!! as String
        val albumId = getExtra("ALBUM_ID") as String?
        presenter = CameraCapturePresenter(this, this, manifestId, albumId)
        gestureDetector = GestureDetector(this, GestureListener())
        scaleGestureDetector = ScaleGestureDetector(this, ScaleListener())
        onFlashStateChanged(false)

        getCameraPreview().setOnTouchListener { v, event -> onPreviewTouch(this, v, event) }
        // Requesting permissions is the last step, after every listener and the presenter exist.
        presenter.requestPermissions()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSuccess()
    }

    override fun onResume() {
        super.onResume()
        presenter.onError()
    }

    override fun showErrorMessage(@StringRes message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onCameraReady(camera: Camera) {
        getCameraPreview().setCamera(camera)
    }

    /**
     * onTimerStateChanged also drives the visibility of the flash toggle, so whichever callback
     * runs last decides it.
     */
    override fun onFocusStateChanged(status: Boolean) {
        ViewUtils.setVisible(getFlashToggle(), status)
    }

    override fun onFlashStateChanged(status: Boolean) {
        pinchZoomEnabled = status
    }

    /**
     * The grid state only swaps the flash toggle icon between on and off.
     */
    override fun onGridStateChanged(status: Boolean) {
        if (status) {
            getFlashToggle().setImageResource(DrawableIds.ic_flash_on)
        } else {
            getFlashToggle().setImageResource(DrawableIds.ic_flash_off)
        }
    }

    override fun onTimerStateChanged(status: Boolean) {
        ViewUtils.setVisible(getFlashToggle(), status)
    }

    override fun onVideoStateChanged(status: Boolean) {
        // Enables or disables the capture view, whose click triggers capturePhoto.
        getCaptureView().isEnabled = status
    }

    override fun onShutter() {
        // Cancelling the running animation and resetting alpha to 0 lets a quick second shutter
        // restart the fade from transparent.
        getCameraShutterFeedback().clearAnimation()
        getCameraShutterFeedback().alpha = 0f
        getCameraShutterFeedback().visibility = View.VISIBLE
        getCameraShutterFeedback()
            .animate()
            .alpha(1f)
            .setInterpolator(LinearInterpolator())
            .setDuration(125L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    getCameraShutterFeedback().visibility = View.GONE
                }
            })
            .start()
    }

    /**
     * A confirmed single tap stops the preview and a double tap toggles zoom.
     */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            presenter.stopPreview()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            presenter.toggleZoom()
            return true
        }

        override fun onDown(e: MotionEvent): Boolean {
            // Returning true marks the down event as consumed, so the preview keeps receiving the
            // rest of the gesture.
            return true
        }
    }

    private inner class ScaleListener : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The span change is scaled down before it is passed on as a zoom step
            presenter.zoomBy((detector.currentSpan - detector.previousSpan) / 10)
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // Returning true lets the detector go on to call onScale.
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {

        }
    }

    fun isPinchZoomEnabled() = pinchZoomEnabled

    /**
     * The click helpers map the facing toggle to switchCamera, the flash toggle to
     * resetCameraSettings, the capture view to capturePhoto and the done view to finish; the view
     * argument is not used.
     */
    companion object {
        private fun getPresenter(activity: CameraActivity) = activity.presenter
        private fun onShutterClick(activity: CameraActivity, view: View) {
            getPresenter(activity).switchCamera()
        }
        private fun onFlashClick(activity: CameraActivity, view: View) {
            getPresenter(activity).resetCameraSettings()
        }
        private fun onAlbumClick(activity: CameraActivity, view: View) {
            getPresenter(activity).capturePhoto()
        }
        private fun onCloseClick(activity: CameraActivity, view: View) {
            activity.finish()
        }
        // Both detectors always see the event while pinch zoom is enabled
        private fun onPreviewTouch(activity: CameraActivity, view: View, event: MotionEvent): Boolean {
            return if (activity.isPinchZoomEnabled()) {
                // The result is true if either detector consumed the event.
                activity.scaleGestureDetector!!.onTouchEvent(event) or activity.gestureDetector!!.onTouchEvent(event)
            } else {
                activity.gestureDetector!!.onTouchEvent(event)
            }
        }

        fun createIntent(context: Context, manifestId: String, albumId: String): Intent {
            val intent = Intent(context, CameraActivity::class.java)
            intent.putExtra("MANIFEST_ID", manifestId)
            // Always passes a non-null albumId, although onCreate also accepts a missing one.
            intent.putExtra("ALBUM_ID", albumId)
            return intent
        }
    }
}
