/*
 * A GLSurfaceView that routes ExoPlayer video frames through an external texture into a
 * VideoProcessor, which draws them. On the GL thread, onSurfaceCreated builds the texture and a
 * SurfaceTexture whose frame callback flags a new frame and requests a render. The SurfaceTexture
 * is then posted to the main thread, wrapped in a Surface and handed to the player. Each
 * onDrawFrame initializes the processor if needed, latches the newest frame when one is flagged,
 * and draws it with the texture's transform matrix. The outer surface fields are touched only from
 * main-handler posts, while the renderer keeps its own SurfaceTexture reference for the GL thread.
 */
package com.galtetor.app.rewrite.redesign.gallery.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.view.Surface
import androidx.annotation.OptIn
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicBoolean
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import unnamed.Logger2

@OptIn(UnstableApi::class)
@SuppressLint("ViewConstructor")
class VideoSurfaceView(
    context: Context,
    private val videoProcessor: VideoProcessor,
    private val player: ExoPlayer,
) : GLSurfaceView(context) {

    /**
     * The renderer calls resize from onSurfaceChanged, initialize before a draw whenever
     * isInitialized is false, and drawFrame on every render pass, all on the GL thread.
     */
    interface VideoProcessor {
        fun initialize()
        fun resize(width: Int, height: Int)
        fun drawFrame(frameTexture: Int, transformMatrix: FloatArray)
        fun release()
        fun isInitialized(): Boolean
    }

    /**
     * Invoked on the main thread each time a new Surface has been handed to the player.
     */
    var onSurfaceReady: (() -> Unit)? = null

    private val renderer = FrameRenderer(videoProcessor)
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private val handler = Handler(Looper.getMainLooper())

    init {
        setEGLContextClientVersion(2)
        // 8-bit RGBA with no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0)
        setRenderer(renderer)
        // Redraws are driven by requestRender from the frame-available listener instead of a
        // continuous loop.
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    private inner class FrameRenderer(
        private val videoProcessor: VideoProcessor
    ) : Renderer {

        private var textureId = 0
        private var surfaceTexture: SurfaceTexture? = null
        /**
         * Set from the SurfaceTexture callback and cleared on the GL thread, hence atomic;
         * compareAndSet in onDrawFrame consumes each flag exactly once.
         */
        private val frameAvailable = AtomicBoolean()
        private val transformMatrix = FloatArray(16)

        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            try {
                textureId = GlUtil.createExternalTexture()
            } catch (e: GlUtil.GlException) {
                Logger2.error(e, "Failed to create an external texture.")
            }
            val newSurfaceTexture = SurfaceTexture(textureId).apply {
                setOnFrameAvailableListener {
                    frameAvailable.set(true)
                    requestRender()
                }
            }
            // The player is accessed from the main thread, so the texture is posted there while
            // the renderer keeps its own reference for updateTexImage.
            postSurfaceTexture(newSurfaceTexture)
            surfaceTexture = newSurfaceTexture
        }

        override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
            GLES20.glViewport(0, 0, width, height)
            videoProcessor.resize(width, height)
        }

        override fun onDrawFrame(gl: GL10) {
            if (!videoProcessor.isInitialized()) {
                videoProcessor.initialize()
            }

            // updateTexImage runs only after the listener has flagged a new frame; otherwise the
            // last latched frame is drawn again with the previous matrix.
            if (frameAvailable.compareAndSet(true, false)) {
                Assertions.checkNotNull(surfaceTexture).apply {
                    updateTexImage()
                    getTransformMatrix(transformMatrix)
                }
            }

            // Also runs on passes without a new frame, such as after a resize, reusing the
            // texture's current content.
            videoProcessor.drawFrame(textureId, transformMatrix)
        }
    }

    private fun postSurfaceTexture(newSurfaceTexture: SurfaceTexture) {
        handler.post {
            applySurface(newSurfaceTexture)
        }
    }

    /**
     * The new surface is built and attached to the player before the old one is released. The
     * processor is then released on the GL thread so the next onDrawFrame re-initializes it.
     */
    private fun applySurface(newSurfaceTexture: SurfaceTexture) {
        val oldSurfaceTexture = surfaceTexture
        val oldSurface = surface

        surfaceTexture = newSurfaceTexture
        surface = Surface(newSurfaceTexture)

        player.setVideoSurface(surface)
        releaseSurfaces(oldSurfaceTexture, oldSurface)
        queueEvent { videoProcessor.release() }
        onSurfaceReady?.invoke()
    }

    /**
     * Detaches the player first, then releases both surface objects and clears the fields, so a
     * repeated call only releases the processor.
     */
    private fun releaseSurface() {
        if (surface != null) {
            player.setVideoSurface(null)
            releaseSurfaces(surfaceTexture, surface)
            surfaceTexture = null
            surface = null
        }
        videoProcessor.release()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Posted to the main handler, so it runs after any applySurface already queued from
        // onSurfaceCreated.
        handler.post {
            releaseSurface()
        }
    }

    companion object {
        /**
         * Accepts nulls so callers can pass the fields as they are, including the first attach
         * when there is no previous surface.
         */
        private fun releaseSurfaces(oldSurfaceTexture: SurfaceTexture?, oldSurface: Surface?) {
            oldSurfaceTexture?.release()
            oldSurface?.release()
        }
    }
}
