/*
 * Turns a code point into a particle bitmap. The emoji is drawn through EmojiCompat at 100px and
 * cached on the instance, and a bundled fallback image is used when no emoji can be drawn. The
 * style says whether particles fall or rise.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.emoji2.text.EmojiCompat

class ParticleConfig(
    val code: Int,
    val style: ParticleStyle
) {

    enum class ParticleStyle {
        FALLING,
        RISING;

        companion object {
            /**
             * Matching is case-sensitive, and any unknown string yields FALLING.
             */
            fun parse(style: String): ParticleStyle {
                return when (style) {
                    "falling" -> FALLING
                    "rising" -> RISING
                    else -> FALLING
                }
            }
        }
    }

    /**
     * Only the emoji path fills this, so the fallback image is decoded again on every call.
     */
    private var cachedBitmap: Bitmap? = null

    fun render(
        context: Context,
        emojiCompat: EmojiCompat?
    ): Bitmap {
        // A cached bitmap is returned whatever context or EmojiCompat is passed later.
        cachedBitmap?.let {
            return it
        }
        val loadFallbackBitmap = {
            BitmapFactory.decodeResource(
                context.resources,
                ParticleResources.fallbackParticle
            )
        }
        if (code == 0 || emojiCompat == null) {
            return loadFallbackBitmap()
        }
        val paint = Paint()
        paint.textSize = 100f

        // toChars turns a supplementary code point into a surrogate pair. An invalid code point
        // throws there, is caught, and gives the fallback.
        val loaded = runCatching { emojiCompat.process(String(Character.toChars(code))) }.getOrNull()
        if (loaded == null) {
            return loadFallbackBitmap()
        }

        val bounds = Rect()
        paint.getTextBounds(loaded.toString(), 0, loaded.length, bounds)
        val tempBitmap = Bitmap.createBitmap(
            bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(tempBitmap)
        // Offsetting by -left and putting the baseline at height - bottom moves the glyph bounds
        // to the origin. For example, top -80 and bottom 20 give height 100 and baseline 80.
        canvas.drawText(
            loaded, 0, loaded.length,
            -bounds.left.toFloat(), bounds.height().toFloat() - bounds.bottom, paint
        )
        cachedBitmap = tempBitmap
        return tempBitmap
    }

    /**
     * Equality and hash use only code and style, never the cached bitmap.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParticleConfig) return false

        if (code != other.code) return false
        if (style != other.style) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + style.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvParticleConfig(code=$code, style=$style)"
    }

}
