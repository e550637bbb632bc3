/*
 * Shows a Camera preview on a SurfaceView and resizes the view to the preview's aspect ratio. The
 * view registers itself as the callback of its own surface. surfaceReady records whether a surface
 * exists, so setCamera can start the preview at once by calling surfaceCreated; otherwise the
 * later callback starts it. surfaceDestroyed stops the preview, releases the camera and clears the
 * reference, so setCamera must be given a camera again before any preview can restart.
 */
package com.galtetor.app.camera.widget

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.io.IOException
import kotlin.math.max
import kotlin.math.min
import unnamed.Logger

class CameraPreviewView(context: Context, attrs: AttributeSet) : SurfaceView(context, attrs), SurfaceHolder.Callback {
    /**
     * All preview calls use this stored holder rather than the holder passed to the callbacks.
     */
    private var holder: SurfaceHolder? = null
    private var camera: Camera? = null
    private var surfaceReady: Boolean = false

    /**
     * Default Constructor
     */
    init {
        initHolder()
    }

    /**
     * Initialize Holder
     */
    private fun initHolder() {
        this.holder = getHolder()
        this.holder!!.addCallback(this)
        this.surfaceReady = false
    }

    /**
     * Set Camera
     */
    fun setCamera(camera: Camera?) {
        this.camera = camera
        // Shutter sound is turned off for every camera passed in.
        this.camera?.enableShutterSound(false)
        camera?.let {
            val size = it.parameters.previewSize
            // Both sizes are sorted into long and short sides, so a landscape preview size is
            // compared the same way on a portrait or landscape view.
            val uHeight: Float = max(size.width, size.height).toFloat();
            val uWidth: Float = min(size.width, size.height).toFloat();
            val uScreenWidth: Float = max(measuredWidth, measuredHeight).toFloat()
            val uScreenHeight: Float = min(measuredWidth, measuredHeight).toFloat()
            // Before measurement both dimensions are 0: resizing is skipped, but the preview can
            // still start below.
            if (uScreenHeight == 0f) return@let
            val params = layoutParams;
            // The view has been measured here, so this ratio is a finite number.
            val uRatio = uHeight / uWidth * uScreenHeight / uScreenWidth;
            // For example, a 1280x960 preview on a 1080x1920 view gives ratio 1280/960*1080/1920 =
            // 0.75; measuredWidth 1080 is not the long side, so the view becomes 1080 wide and
            // 1920*0.75 = 1440 high.
            if (measuredWidth.toFloat() == uScreenWidth){
                params.width = (uScreenWidth * uRatio).toInt();
                params.height = uScreenHeight.toInt();
            } else {
                params.width = uScreenHeight.toInt();
                params.height = (uScreenWidth * uRatio).toInt();
            }
            layoutParams = params

        }
        if (surfaceReady) {
            // The surface already exists and no new create callback will come, so the preview is
            // started here.
            surfaceCreated(getHolder())
        }
    }

    /**
     * Surface changed callback
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (this.holder!!.surface == null) {
            return
        }

        if (camera == null) {
            return
        }

        // Stops the preview before attaching the holder again and restarting it; failures are
        // logged, not thrown.
        try {
            camera!!.stopPreview()
            camera!!.setPreviewDisplay(this.holder)
            camera!!.startPreview()
            return
        } catch (exception: Throwable) {
            Logger.ErrorLogger.error(exception, "Error starting preview")
        }

    }

    /**
     * Surface created callback
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        if (camera == null) {
            return
        }

        try {
            camera!!.setPreviewDisplay(this.holder)
            camera!!.startPreview()
        } catch (exception: IOException) {
            Logger.ErrorLogger.error(exception, "Unable to set camera preview")
        } catch (exception: RuntimeException) {
            Logger.ErrorLogger.log("Attempting to use camera after it has been released")
        }

    }

    /**
     * Surface destroyed callback
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        if (camera == null) return

        try {
            camera!!.stopPreview()
            camera!!.setPreviewCallback(null)
        } catch (exception: Throwable) {
            Logger.ErrorLogger.error(exception, "Couldn't destroy preview surface")
        } finally {
            try {
                // The release runs even if stopping failed, and its errors are ignored; clearing
                // the field makes later callbacks return early.
                camera!!.release()
            } catch (ignored: Throwable) {
            }
            camera = null
        }
    }
}
