/*
 * Drawable that keeps a mutable ARGB_8888 copy of a bitmap, blends every pixel with a tint color
 * and draws it over a fill of that color. The init block and setTintColor rewrite the copy's
 * pixels in place, while draw only paints the current copy into the bounds recorded by
 * onBoundsChange.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Draws a copy of a [BitmapDrawable]'s [Bitmap] in which every pixel is blended channel by channel
 * with one color, over a background filled with that color.
 */
class TintBitmapDrawable(bitmapDrawable : BitmapDrawable, @ColorInt color: Int) : Drawable() {

    /**
     * Stays -1 unless the resource-id constructor was used.
     */
    var drawableResId = -1
        private set

    /**
     * Throws IllegalArgumentException when the resource does not resolve to a BitmapDrawable.
     */
    constructor(context: Context, @DrawableRes bitmapDrawableId: Int, @ColorInt color: Int) : this(
        ContextCompat.getDrawable(context, bitmapDrawableId) as? BitmapDrawable ?: throw IllegalArgumentException("This class only works with BitmapDrawables"),
        color
    ) {
        this.drawableResId = bitmapDrawableId
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = Rect()
    /**
     * Null when the copy fails; then nothing is tinted and draw only fills the tint color.
     */
    private val bitmap : Bitmap? = bitmapDrawable.bitmap.copy(Bitmap.Config.ARGB_8888, true)

    @ColorInt
    private var tintColor : Int = 0

    init {
        if (bitmap != null) {
            tintBitmap(bitmap, color)
            // bounds is declared above this block, so it already exists when setBounds calls
            // onBoundsChange.
            setBounds(bitmapDrawable.bounds)
        } else if (Logger2.loggerCount() > 0) {
            Logger2.log(
                null,
                "Unable to create bitmap, ran out of memory or tried to create unsupported format"
            )
        }
        tintColor = color
    }

    override fun setAlpha(alpha: Int) { }
    override fun setColorFilter(colorFilter: ColorFilter?) { }

    /**
     * Blends one color channel: bases below 128 are darkened by the mix, the rest are lightened.
     */
    fun multiplyChannel(base: Int, mix: Int): Int {
        // Example: base 100 with mix 200 gives 2*100*200/255 = 156, and base 200 with mix 100
        // gives 255 - 2*55*155/255 = 189. Integer division truncates, and results stay within
        // 0..255.
        return if (base < 128) {
            (2 * base * mix / 255)
        } else {
            255 - 2 * (255 - base) * (255 - mix) / 255
        }
    }

    fun tintBitmap(bitmap: Bitmap, tintColor : Int) {
        val bWidth = bitmap.width
        val bHeight = bitmap.height
        var A : Int
        var rBase: Int
        var gBase: Int
        var bBase: Int
        val rMix : Int = Color.red(tintColor)
        val gMix : Int = Color.green(tintColor)
        val bMix : Int = Color.blue(tintColor)
        val pixels = IntArray(bitmap.width * bitmap.height)

        // Pixels are read row by row with a stride equal to the width; alpha is kept and only red,
        // green and blue are blended.
        bitmap.getPixels(pixels, 0, bWidth, 0, 0, bWidth, bHeight)
        for (k in pixels.indices) {
            A = Color.alpha(pixels[k])
            rBase = Color.red(pixels[k])
            gBase = Color.green(pixels[k])
            bBase = Color.blue(pixels[k])
            pixels[k] = Color.argb(A, multiplyChannel(rBase, rMix), multiplyChannel(gBase, gMix), multiplyChannel(bBase, bMix))
        }
        bitmap.setPixels(pixels, 0, bWidth, 0, 0, bWidth, bHeight)
    }

    fun setTintColor(@ColorInt color: Int) {
        this.tintColor = color
        // The copy already holds earlier tints, so this blends over them rather than over the
        // source image.
        this.bitmap?.let { tintBitmap(it, color) }
    }

    override fun draw(canvas: Canvas) {
        // drawColor fills the whole clip, not just bounds, before the bitmap is scaled into
        // bounds.
        canvas.drawColor(tintColor)
        bitmap?.let { canvas.drawBitmap(it, null, bounds, paint) }
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    fun setPaintAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun getIntrinsicHeight(): Int {
        // Falls back to the base Drawable value when the copy is null.
        return bitmap?.height ?: super.getIntrinsicHeight()
    }

    override fun getIntrinsicWidth(): Int {
        return bitmap?.width ?: super.getIntrinsicWidth()
    }

    override fun onBoundsChange(bounds: Rect) {
        this.bounds.set(bounds)
    }
}
