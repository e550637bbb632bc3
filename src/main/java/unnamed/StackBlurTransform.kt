/*
 * Blurs a bitmap as an image-loading transformation. transform clamps the radius, copies the
 * pixels into an int array and runs blur on it. It then writes the result into a bitmap taken from
 * the pool. blur makes a horizontal pass into separate red, green and blue arrays. A vertical pass
 * over those arrays writes the final colour back into the pixel array. Each pass keeps a sliding
 * window of triangular weights, updated by adding one entering pixel and removing one leaving
 * pixel, so the cost per pixel does not depend on the radius. The cache key, equals and hashCode
 * all depend on the radius.
 */
package unnamed

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest
import kotlin.math.abs
import kotlin.math.min

/**
 * Stack blur (Mario Klingemann's algorithm): a box-like blur whose weights fall off linearly from
 * the centre, done as one horizontal and one vertical pass. The work per pixel does not grow with
 * the radius. [radius] is capped at 254 and, since the blur of a locked album's cover only has to
 * hide it, at half the bitmap's shorter side.
 */
class StackBlurTransform(private val radius: Int) : BitmapTransformation() {

    /**
     * The key is the ID bytes followed by the radius as four big-endian bytes. Blurs with
     * different radii are therefore cached apart, matching equals and hashCode.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array())
    }

    override fun equals(other: Any?): Boolean = other is StackBlurTransform && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() * 31 + radius

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Example: radius 25 on a 40×30 bitmap gives min(25, 15) = 15. A radius of 0 or below, or
        // a side shorter than 2 pixels, yields r < 1, and the input is returned unchanged.
        val r = min(min(radius, 254), min(width, height) / 2)
        if (r < 1) {
            return toTransform
        }
        val pixels = IntArray(width * height)
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height)
        blur(pixels, width, height, r)
        // The output has the source's own size, not outWidth and outHeight.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    companion object {
        private const val ID = "com.galtetor.app.rewrite.imageprocessing.marshalling.StackBlurTransform"
        private val idBytes = ID.toByteArray(Key.CHARSET)

        /** Blurs [pixels] (ARGB, row by row) in place; alpha is kept. */
        fun blur(pixels: IntArray, w: Int, h: Int, radius: Int) {
            val wm = w - 1
            val hm = h - 1
            val wh = w * h
            // div is the window length. divsum becomes (radius + 1)², the sum of the weights
            // radius + 1 − |i|. For radius 2 the weights are 1, 2, 3, 2, 1, and div = 5, divsum =
            // 9. A weighted channel sum is at most 255 × divsum, so the dv table of i / divsum
            // covers every sum and replaces a division per pixel.
            val div = radius + radius + 1
            val r = IntArray(wh)
            val g = IntArray(wh)
            val b = IntArray(wh)
            // vmin caches the index of the pixel entering the window at each step. It is filled on
            // the first row and first column and reused for the others.
            val vmin = IntArray(maxOf(w, h))
            var divsum = (div + 1) shr 1
            divsum *= divsum
            val dv = IntArray(256 * divsum) { it / divsum }
            // stack is a circular buffer of the div RGB triples in the current window.
            // stackpointer marks the centre.
            val stack = Array(div) { IntArray(3) }
            val r1 = radius + 1

            var yi = 0
            var yw = 0
            for (y in 0 until h) {
                var rinsum = 0; var ginsum = 0; var binsum = 0
                var routsum = 0; var goutsum = 0; var boutsum = 0
                var rsum = 0; var gsum = 0; var bsum = 0
                // Primes the window around x = 0. Indices outside the row are clamped, so the
                // first or last pixel repeats. outsum holds the left half including the centre,
                // insum the right half, and sum the weighted total.
                for (i in -radius..radius) {
                    val p = pixels[yi + min(wm, maxOf(i, 0))]
                    val sir = stack[i + radius]
                    sir[0] = (p and 0xff0000) shr 16
                    sir[1] = (p and 0x00ff00) shr 8
                    sir[2] = p and 0x0000ff
                    val rbs = r1 - abs(i)
                    rsum += sir[0] * rbs; gsum += sir[1] * rbs; bsum += sir[2] * rbs
                    if (i > 0) {
                        rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2]
                    } else {
                        routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2]
                    }
                }
                var stackpointer = radius
                for (x in 0 until w) {
                    // Each step writes the average, then shifts the window one pixel. Moving
                    // right, every left-side pixel loses one weight, hence sum − outsum. The
                    // leaving pixel comes out of outsum. The entering pixel, clamped at the row
                    // end, is added to insum and then to sum. The new centre moves from insum to
                    // outsum.
                    r[yi] = dv[rsum]; g[yi] = dv[gsum]; b[yi] = dv[bsum]
                    rsum -= routsum; gsum -= goutsum; bsum -= boutsum
                    val stackstart = stackpointer - radius + div
                    var sir = stack[stackstart % div]
                    routsum -= sir[0]; goutsum -= sir[1]; boutsum -= sir[2]
                    if (y == 0) {
                        vmin[x] = min(x + radius + 1, wm)
                    }
                    val p = pixels[yw + vmin[x]]
                    sir[0] = (p and 0xff0000) shr 16
                    sir[1] = (p and 0x00ff00) shr 8
                    sir[2] = p and 0x0000ff
                    rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2]
                    rsum += rinsum; gsum += ginsum; bsum += binsum
                    stackpointer = (stackpointer + 1) % div
                    sir = stack[stackpointer % div]
                    routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2]
                    rinsum -= sir[0]; ginsum -= sir[1]; binsum -= sir[2]
                    yi++
                }
                yw += w
            }

            for (x in 0 until w) {
                var rinsum = 0; var ginsum = 0; var binsum = 0
                var routsum = 0; var goutsum = 0; var boutsum = 0
                var rsum = 0; var gsum = 0; var bsum = 0
                // The vertical pass reads the horizontal results. yp starts radius rows above the
                // top, and maxOf clamps those rows to row 0. yp stops advancing at the last row,
                // so rows past the bottom repeat it.
                var yp = -radius * w
                for (i in -radius..radius) {
                    yi = maxOf(0, yp) + x
                    val sir = stack[i + radius]
                    sir[0] = r[yi]; sir[1] = g[yi]; sir[2] = b[yi]
                    val rbs = r1 - abs(i)
                    rsum += r[yi] * rbs; gsum += g[yi] * rbs; bsum += b[yi] * rbs
                    if (i > 0) {
                        rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2]
                    } else {
                        routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2]
                    }
                    if (i < hm) {
                        yp += w
                    }
                }
                yi = x
                var stackpointer = radius
                for (y in 0 until h) {
                    // Masking with -0x1000000 keeps each pixel's original alpha byte and replaces
                    // only the colour bytes.
                    pixels[yi] = (pixels[yi] and -0x1000000) or (dv[rsum] shl 16) or (dv[gsum] shl 8) or dv[bsum]
                    rsum -= routsum; gsum -= goutsum; bsum -= boutsum
                    val stackstart = stackpointer - radius + div
                    var sir = stack[stackstart % div]
                    routsum -= sir[0]; goutsum -= sir[1]; boutsum -= sir[2]
                    if (x == 0) {
                        // Here vmin stores the row offset of the entering pixel, min(y + radius +
                        // 1, last row) × w, so p is a direct index.
                        vmin[y] = min(y + r1, hm) * w
                    }
                    val p = x + vmin[y]
                    sir[0] = r[p]; sir[1] = g[p]; sir[2] = b[p]
                    rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2]
                    rsum += rinsum; gsum += ginsum; bsum += binsum
                    stackpointer = (stackpointer + 1) % div
                    sir = stack[stackpointer]
                    routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2]
                    rinsum -= sir[0]; ginsum -= sir[1]; binsum -= sir[2]
                    yi += w
                }
            }
        }
    }
}
