/*
 * Defines a media3 video effect that changes brightness and contrast in a GLSL fragment shader.
 * Both values are written into the shader source when the program is built, so the same output
 * needs a new program each time the values change. Each frame is drawn as a full-viewport quad
 * that samples the input texture and keeps the input size. The program is compiled once at
 * construction and deleted on release.
 */
package unnamed

import android.content.Context
import android.opengl.GLES20
import androidx.annotation.OptIn
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.common.util.GlProgram
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.Size
import androidx.media3.common.util.UnstableApi
import androidx.media3.effect.BaseGlShaderProgram
import androidx.media3.effect.GlEffect
import androidx.media3.effect.GlShaderProgram

/**
 * The media3 effect classes used here are marked unstable, so this opt-in is needed to compile.
 */
@OptIn(UnstableApi::class)
class BrightnessContrastEffect(
    val brightness: Float,
    val contrast: Float
) : GlEffect {

    /**
     * Each call builds a new program, which compiles its own shaders, using this effect's fixed
     * values.
     */
    override fun toGlShaderProgram(context: Context, useHdr: Boolean): GlShaderProgram {
        return BrightnessContrastProgram(useHdr, brightness, contrast)
    }

    // Program shader yang menerapkan brightness dan contrast
    class BrightnessContrastProgram(
        useHdr: Boolean,
        brightness: Float,
        contrast: Float
    ) : BaseGlShaderProgram(useHdr, 1) {

        // Fragment shader dengan kontrol brightness dan contrast
        val fragmentShader = """
                precision mediump float;
                uniform sampler2D uTexSampler;
                varying vec2 vTexSamplingCoord;
                void main() {
                    vec4 color = texture2D(uTexSampler, vTexSamplingCoord);
                    float contrastFactor = $contrast + 1.0;
                    color.rgb = (color.rgb - 0.5) * contrastFactor + 0.5;
                    color.rgb += $brightness;
                    gl_FragColor = color;
                }
            """

        val glProgram: GlProgram

        /**
         * This block must come after fragmentShader. Initializers run in declaration order, so the
         * shader string would otherwise still be unset here.
         */
        init {
            try {
                // Membuat program OpenGL dengan shader yang telah didefinisikan
                glProgram = GlProgram(VERTEX_SHADER, fragmentShader)
            } catch (e: Exception) {
                // Compile or link failures are rethrown as the exception type that the frame
                // pipeline expects.
                throw VideoFrameProcessingException(e)
            }
        }

        /**
         * Output frames keep the input width and height.
         */
        override fun configure(inputWidth: Int, inputHeight: Int): Size {
            return Size(inputWidth, inputHeight)
        }

        override fun drawFrame(inputTexId: Int, presentationTimeUs: Long) {
            try {
                glProgram.use()

                // Binding texture input ke sampler
                glProgram.setSamplerTexIdUniform("uTexSampler", inputTexId, 0)

                // Four components are given per vertex, and the vertex shader reads them as vec4.
                glProgram.setBufferAttribute(
                    "aFramePosition",
                    GlUtil.getNormalizedCoordinateBounds(),
                    4
                )
                glProgram.setBufferAttribute(
                    "aTexSamplingCoord",
                    GlUtil.getTextureCoordinateBounds(),
                    4
                )

                glProgram.bindAttributesAndUniforms()

                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                // A four-vertex triangle strip covers the whole viewport with two triangles.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

                GlUtil.checkGlError()

            } catch (e: GlUtil.GlException) {
                throw VideoFrameProcessingException(e)
            }
        }

        override fun release() {
            try {
                // A failed delete is ignored so that the base class release below still runs.
                glProgram.delete()
            } catch (e: GlUtil.GlException) {
                // Kegagalan menghapus program diabaikan
            }
            super.release()
        }

        companion object {
            // Vertex shader
            private const val VERTEX_SHADER = """
                attribute vec4 aFramePosition;
                attribute vec4 aTexSamplingCoord;
                varying vec2 vTexSamplingCoord;
                void main() {
                    gl_Position = aFramePosition;
                    vTexSamplingCoord = aTexSamplingCoord.xy;
                }
            """
        }
    }
}
