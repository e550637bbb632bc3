/*
 * Renders each video frame from an external OES texture through a GL shader program that scales
 * contrast around mid-grey and then adds brightness. initialize compiles the program and binds
 * full-frame quad coordinates. drawFrame then pushes the sampler, the stored brightness and
 * contrast and the texture transform as uniforms, and draws the quad as a four-vertex triangle
 * strip. setAdjustments only stores values, which take effect on the next drawFrame.
 */
package com.galtetor.app.rewrite.redesign.gallery.editor

import android.opengl.GLES20
import androidx.annotation.OptIn
import androidx.media3.common.util.GlProgram
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.UnstableApi
import unnamed.ErrorLogger

@OptIn(markerClass = [UnstableApi::class])
class BrightnessContrastRenderer : VideoSurfaceView.VideoProcessor {
    /**
     * Null until initialize succeeds and again after release.
     */
    private var program: GlProgram? = null
    private var isInitialized: Boolean = false
    private var brightness = 0f
    /**
     * The scale factor minus one, so 0 keeps the image unchanged.
     */
    private var contrast = 0f

    override fun initialize() {
        val vertexShaderCode = """
            attribute vec4 aFramePosition;
            attribute vec4 aTexCoords;
            uniform mat4 uTexTransform;
            varying vec2 vTexCoords;
            void main() {
             gl_Position = aFramePosition;
             vTexCoords = (uTexTransform * aTexCoords).xy;
            }
        """
        // Subtracting 0.5 before scaling and adding it back keeps mid-grey fixed: with uContrast
        // 0.5, a channel of 0.8 becomes (0.8 - 0.5) * 1.5 + 0.5 = 0.95, and brightness is added
        // after that.
        val fragmentShaderCode = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            // External texture containing video decoder output.
            uniform samplerExternalOES uTexSampler0;
            uniform float uBrightness; // The brightness factor
            uniform float uContrast;   // The contrast factor
            varying vec2 vTexCoords;
            void main() {
              vec4 videoColor = texture2D(uTexSampler0, vTexCoords);
              mat3 contrastMatrix = mat3(
                vec3(uContrast + 1.0, 0.0, 0.0),
                vec3(0.0, uContrast + 1.0, 0.0),
                vec3(0.0, 0.0, uContrast + 1.0)
              );
            
              videoColor.rgb = (videoColor.rgb - 0.5) * contrastMatrix + 0.5;
              videoColor.rgb += uBrightness;
              gl_FragColor = videoColor;
            }
        """
        // A GL error is logged and swallowed, leaving program null and isInitialized false.
        try {
            val program = GlProgram(vertexShaderCode, fragmentShaderCode)

            // Populate the shader's vertex attributes.
            program.setBufferAttribute(
                "aFramePosition", GlUtil.getNormalizedCoordinateBounds(),  /* size= */4
            )
            program.setBufferAttribute(
                "aTexCoords", GlUtil.getTextureCoordinateBounds(),  /* size= */4
            )
            // The field is assigned only after both attributes are set, so a partly configured
            // program is never stored.
            this.program = program
            isInitialized = true
        } catch (e: GlUtil.GlException) {
            ErrorLogger.error(e, "Failed to initialize the shader program")
        }
    }

    override fun resize(width: Int, height: Int) {
    }

    override fun drawFrame(frameTexture: Int, transformMatrix: FloatArray) {
        // Throws IllegalStateException if called before a successful initialize or after release.
        val program = checkNotNull(this.program)
        program.setSamplerTexIdUniform("uTexSampler0",  frameTexture, /* texUnitIndex= */0)
        program.setFloatUniform("uBrightness", brightness)
        program.setFloatUniform("uContrast", contrast)
        // Pass the frame transformation matrix to the shader.
        program.setFloatsUniform("uTexTransform", transformMatrix)
        // A failed bind is logged, but the clear and draw below still run.
        try {
            // Configure the rendering program and upload the vertex and texture coordinates.
            program.bindAttributesAndUniforms()
        } catch (e: GlUtil.GlException) {
            ErrorLogger.error(e, "Failed to update the shader program")
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLE_STRIP,  /* first= */0,  /* count= */4
        )

        // Errors left by the draw are logged, not rethrown.
        try {
            GlUtil.checkGlError()
        } catch (e: GlUtil.GlException) {
            ErrorLogger.error(e, "Failed to draw a frame")
        }
    }

    fun setInitialized(initialized: Boolean) {
        isInitialized = initialized
    }

    fun setAdjustments(brightness: Float, contrast: Float) {
        this.brightness = brightness
        this.contrast = contrast
    }

    override fun isInitialized(): Boolean {
        return isInitialized
    }

    override fun release() {
        val program = this.program
        if (program != null) {
            try {
                // If delete throws, the program reference and the initialized flag are kept.
                program.delete()
                this.program = null
                setInitialized(false)
            } catch (e: GlUtil.GlException) {
                ErrorLogger.error(e, "Failed to delete the shader program")
            }
        }
    }
}
