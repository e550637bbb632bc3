/*
 * Paints an animated placeholder shimmer over a theme background colour: a bottom-anchored
 * sparkle, a top-down white fade, a radial glow, and slanted translucent stripes blended with
 * SCREEN. onBoundsChange sizes the layers, builds the shaders and refills the stripe list for the
 * new width. startAnimation ticks every 16 ms on the main thread, moving each stripe one pixel
 * left, dropping stripes that have left the left edge and appending more when enough room opens at
 * the far end. stopAnimation ends the ticking. Stripes are (x, width) pixel pairs kept in
 * left-to-right order.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.VectorDrawable

import androidx.core.content.res.ResourcesCompat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

class ShimmerDrawable(context: Context) : ColorDrawable(
    context.getThemeAttributeValue(
        AccentColorIds.shimmerBackground
    )
) {
    fun startAnimation() {
        // Disposing first keeps repeated calls from stacking timers that would move stripes
        // faster.
        animationSubscription?.dispose()

        animationSubscription =
            runPeriodically(16L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) {
                segments.listIterator()
                    .let { iterator ->
                        while (iterator.hasNext()) {
                            val (x, width) = iterator.next()

                            (x - 1 to width)
                                .run {
                                    // The pair is the moved stripe, so this tests its new right
                                    // edge: x = -50, width = 49 gives -51 + 49 = -2, and the
                                    // stripe is removed.
                                    if (first + second < 0) {
                                        iterator.remove()
                                    } else {
                                        iterator.set(this)
                                    }
                                }

                            if (!iterator.hasNext()) {
                                // Uses the last stripe's pre-move end. With width 1000 the travel
                                // distance is 1500, so an end at 1440 and a nextGap of 60 trigger
                                // a refill.
                                if (travelDistance - (x + width) >= nextGap) {
                                    fillSegments()
                                }

                                // fillSegments changed the list behind the iterator, so leaving
                                // the loop keeps the iterator from being used again.
                                break
                            }
                        }
                    }

                invalidateSelf()
            }
    }

    fun stopAnimation() {
        animationSubscription?.dispose()
        animationSubscription = null
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        sparkleVector.draw(canvas)
        edgeGradient.draw(canvas)
        canvas.drawRect(bounds, overlayPaint)

        // Stripe alpha peaks at the horizontal centre. With a centre of 500, a stripe centred at
        // 250 gives 1 - 0.5 = 0.5, so alpha is 50 × 0.5 + 25 = 50, within 25..75 on screen.
        segments.forEach { (x, width) ->
            val center = width / 2 + x
            val exactCenterX = bounds.exactCenterX()
            val centerFade = abs(1 - abs((exactCenterX - center) / exactCenterX))

            screenPaint.alpha = (ALPHA_DELTA * centerFade).toInt() + ALPHA_STANDARD

            val height = bounds.height().toFloat()
            val left = x.toFloat()
            val right = width + left
            // Horizontal shift of the bottom edge that slants the stripe
            val offset = (cos(Math.toRadians(ANGLE.toDouble())) * (height / sin(Math.toRadians(ANGLE.toDouble())))).toFloat()

            // A parallelogram. With ANGLE 120 the offset is about -0.577 × height, for example
            // -173 px for a 300 px height, so the bottom edge lies left of the top.
            canvas.drawPath(
                Path().apply {
                    moveTo(left, 0.0f)
                    lineTo(right, 0.0f)
                    lineTo(right + offset, height)
                    lineTo(offset + left, height)
                    lineTo(left, 0.0f)
                },
                screenPaint
            )
        }
    }

    /**
     * Stripes are generated up to 1.5 widths, so they start off-screen on the right and slide in.
     */
    private val travelDistance: Float
        get() = bounds.width() * TRAVEL_DISTANCE_FACTOR

    private fun fillSegments() {
        // Continues from the last stripe's end, or from 0 after a clear. The first fill uses
        // nextGap 0, so its first stripe starts at x = 0.
        var position = if (segments.isEmpty()) {
            0
        } else {
            segments.last().let { (x, width) -> x + width }
        }

        while (position < travelDistance) {
            val start = position + nextGap
            val width = segmentWidthRange.random(Random.Default)
            segments.add(start to width)
            itemCounter++
            position = start + width

            // Every third segment is followed by a narrow stripe
            if (itemCounter % TRIPLET_SIZE == 1) {
                segments.add(gapSize + position to stripeWidth)
                position += gapSize + stripeWidth
            }

            // Rolled after each stripe; the leftover value sets the next fill's first gap and the
            // refill test in startAnimation.
            nextGap = gapRange.random(Random.Default)
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        sparkleVector.run {
            // Scales to full width while keeping the aspect ratio. An intrinsic size of 100×40 on
            // a 1000 px width gives a scale of 10 and a 400 px height, placed against the bottom.
            val scale = bounds.width().toFloat() / intrinsicWidth

            val height = (intrinsicHeight * scale).toInt()
            setBounds(
                Rect(
                    /* left = */
                    0,
                    /* top = */
                    bounds.bottom - height,
                    /* right = */
                    bounds.right,
                    /* bottom = */
                    bounds.bottom
                )
            )
        }

        edgeGradient.bounds = bounds

        // A white-to-transparent glow centred at the top middle, with a radius of half the width.
        overlayPaint.shader = RadialGradient(
            bounds.exactCenterX(),
            0.0f,
            bounds.width() / 2.0f,
            INDEX_COLORS,
            null,
            Shader.TileMode.CLAMP
        )

        // Stripes are white at the top and fade out by three quarters of the bottom coordinate.
        screenPaint.shader =
            LinearGradient(
                0.0f,
                0.0f,
                0.0f,
                bounds.bottom * ALPHA_FACTOR,
                INDEX_COLORS,
                null,
                Shader.TileMode.CLAMP
            )

        // Rebuilds the stripes for the new width.
        segments.clear()
        fillSegments()
    }

    private val segments: MutableList<Pair<Int, Int>> by lazy {
        ArrayList<Pair<Int, Int>>()
    }

    /**
     * Counts every stripe ever added and drives the narrow-stripe pattern.
     */
    private var itemCounter = 0

    /**
     * The gap before the next stripe, in pixels, drawn from gapRange.
     */
    private var nextGap = 0

    private val screenPaint by lazy {
        Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        }
    }

    private val overlayPaint by lazy {
        Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
        }
    }

    private val sparkleVector: VectorDrawable by lazy {
        ResourcesCompat.getDrawable(
            context.resources,

            DrawableIds.sparkle,

            null
        ) as VectorDrawable
    }
    /**
     * A white wash over the top, stepping from alpha 64 to 26 to transparent.
     */
    private val edgeGradient: GradientDrawable by lazy {
        GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,

            intArrayOf(
                Color.argb(ALPHA_LIGHT, ALPHA_MAX, ALPHA_MAX, ALPHA_MAX),
                Color.argb(ALPHA_SUBTLE, ALPHA_MAX, ALPHA_MAX, ALPHA_MAX),
                Color.TRANSPARENT
            )
        )
    }

    /**
     * dp sizes are converted once and truncated to whole pixels.
     */
    private val gapSize: Int by lazy {
        context.dpToPx(dim = GAP_DP).toInt()
    }

    private val stripeWidth: Int by lazy {
        context.dpToPx(dim = STRIPE_WIDTH_DP).toInt()
    }

    private val gapRange: IntRange by lazy {
        IntRange(
            /* start = */
            context.dpToPx(dim = GAP_RANGE_MIN_DP).toInt(),
            /* endInclusive = */
            context.dpToPx(dim = GAP_RANGE_MAX_DP).toInt()
        )
    }

    private val segmentWidthRange: IntRange by lazy {
        IntRange(
            /* start = */
            context.dpToPx(dim = SEGMENT_WIDTH_MIN_DP).toInt(),
            /* endInclusive = */
            context.dpToPx(dim = SEGMENT_WIDTH_MAX_DP).toInt()
        )
    }

    /**
     * Non-null only while the animation runs.
     */
    private var animationSubscription: Disposable? = null

    private companion object {
        private const val TRAVEL_DISTANCE_FACTOR = 1.5f

        /**
         * In degrees; sets the stripe slant in draw.
         */
        private const val ANGLE = 120

        private const val GAP_DP = 5.0f

        private const val STRIPE_WIDTH_DP = 15.0f

        private const val TRIPLET_SIZE = 3

        private const val GAP_RANGE_MIN_DP = 48.0f

        private const val GAP_RANGE_MAX_DP = 72.0f

        private const val SEGMENT_WIDTH_MIN_DP = 70.0f

        private const val SEGMENT_WIDTH_MAX_DP = 140.0f

        private const val ALPHA_LIGHT = 64

        private const val ALPHA_SUBTLE = 26

        private const val ALPHA_MAX = 255

        private const val ALPHA_STANDARD = 25

        private const val ALPHA_FACTOR = 0.75f

        private val INDEX_COLORS = intArrayOf(
            Color.WHITE,
            Color.TRANSPARENT
        )

        private const val ALPHA_DELTA = 50
    }
}
