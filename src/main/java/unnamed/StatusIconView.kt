/*
 * A square custom view that draws one of five status icons, chosen through setState with an
 * IconState. The size passed at construction picks the small or large drawables and a measured
 * side of 24 or 48 dp. The off, error and normal icons draw a single drawable. The uploading and
 * downloading icons add a filled circular badge that bobs up and down and an overlay scrolling
 * inside it, both driven by a looping ValueAnimator. Switching icons stops the old icon, lays out
 * the new one through updateBounds, which restarts animation for animated icons, and redraws.
 */
package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat

class StatusIconView(context: Context, size: Int) : View(context) {
    // Set before the icons below are built, so they pick the drawables for this size
    private var sizeMode = if (size == NORMAL) NORMAL else 1
    private var iconSize = 0

    /**
     * The drawable is chosen from sizeMode while the view is constructed; updateBounds ignores its
     * argument and uses the drawable's intrinsic size, as do the error and normal icons.
     */
    val offIcon: StateIcon = object : StateIcon() {
        private val icon = if (sizeMode == NORMAL) {
            ContextCompat.getDrawable(context, DrawableIds.statusOffSmall)!!
        } else {
            ContextCompat.getDrawable(context, DrawableIds.statusOffLarge)!!
        }

        override val drawable: Drawable
            get() {
                return icon
            }

        override fun updateBounds(size: Int) {
            drawable.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
        }
    }
    val errorIcon: StateIcon = object : StateIcon() {
        private val icon = if (sizeMode == NORMAL) {
            ContextCompat.getDrawable(context, DrawableIds.statusErrorSmall)!!
        } else {
            ContextCompat.getDrawable(context, DrawableIds.statusErrorLarge)!!
        }

        override val drawable: Drawable
            get() {
                return icon
            }

        override fun updateBounds(size: Int) {
            drawable.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
        }
    }
    val normalIcon: StateIcon = object : StateIcon() {
        private val icon = if (sizeMode == NORMAL) {
            ContextCompat.getDrawable(context, DrawableIds.statusNormalSmall)!!
        } else {
            ContextCompat.getDrawable(context, DrawableIds.statusNormalLarge)!!
        }

        override val drawable: Drawable
            get() {
                return icon
            }

        override fun updateBounds(size: Int) {
            drawable.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
        }
    }
    val uploadingIcon: UploadingIcon = UploadingIcon()
    val downloadingIcon: DownloadingIcon = DownloadingIcon()

    /**
     * Starting as offIcon lets the init block's setState(normalIcon) pass the identity check and
     * lay out normalIcon.
     */
    private var currentIcon: StateIcon = offIcon

    init {
        applySize(size)
    }

    /**
     * Any size other than NORMAL selects mode 1 and a 48 dp side. Ends by switching to the normal
     * icon, which does nothing if it is already current.
     */
    fun applySize(size: Int) {
        if (size == NORMAL) {
            sizeMode = NORMAL
            iconSize = DensityUtils.dpToPx(context, 24)
        } else {
            sizeMode = 1
            iconSize = DensityUtils.dpToPx(context, 48)
        }

        setState(normalIcon)
    }

    /**
     * Cancels the current animator so its update listener stops invalidating a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        currentIcon.stop()
    }

    override fun onDraw(canvas: Canvas) {
        currentIcon.draw(canvas)
    }

    /**
     * Ignores the parent's measure specs and always asks for an iconSize square.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(iconSize, iconSize)
    }

    fun setState(state: IconState) {
        when (state) {
            IconState.UPLOADING -> {
                setState(uploadingIcon)
            }
            IconState.DOWNLOADING -> {
                setState(downloadingIcon)
            }
            IconState.ERROR -> {
                setState(errorIcon)
            }
            IconState.OFF -> {
                setState(offIcon)
            }
            IconState.NORMAL -> {
                setState(normalIcon)
            }
        }
    }

    /**
     * Reselecting the current icon returns early, so a running animation is not restarted.
     * updateBounds receives sizeMode (0 or 1), not a pixel size.
     */
    private fun setState(state: StateIcon) {
        if (currentIcon === state) {
            return
        }
        currentIcon.stop()
        currentIcon = state
        state.updateBounds(sizeMode)
        invalidate()
    }

    /**
     * Draws the base drawable raised by a bounce offset, fills a circle over its lower-right
     * quarter, then draws two stacked copies of the overlay clipped to that circle; sliding both
     * copies one overlay height per cycle makes it scroll without a gap.
     */
    abstract inner class AnimatedStateIcon : StateIcon() {
        private val paint = Paint()

        /**
         * Each subclass's updateBounds replaces this with a started, looping animator; drawFill
         * reads its animatedValue on every frame.
         */
        var animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

        private var centerX = 0f
        private var centerY = 0f

        private var offsetX = 0f
        private var offsetY = 0f

        var topRect = Rect()
        var bottomRect = Rect()
        /**
         * Unshifted overlay bounds; each frame rebuilds topRect and bottomRect from it.
         */
        var originRect = Rect()
            private set

        private val icon = if (sizeMode == NORMAL) {
            ContextCompat.getDrawable(context, DrawableIds.statusTransferSmall)!!
        } else {
            ContextCompat.getDrawable(context, DrawableIds.statusTransferLarge)!!
        }

        private var clipPath = Path()

        /** Drawable that scrolls inside the circular badge. */
        abstract val overlayDrawable: Drawable

        override fun draw(canvas: Canvas) {
            val fillSaveCount = canvas.save()
            drawFill(canvas)

            // The overlay is drawn with the fill's bounce translation still applied
            val iconSaveCount = canvas.save()
            drawClipped(canvas)
            canvas.restoreToCount(iconSaveCount)
            canvas.restoreToCount(fillSaveCount)
        }

        override val drawable: Drawable
            get() {
                return icon
            }

        /**
         * For 48×48 bounds in NORMAL mode with 1 dp at 2 px, centerX = 48 − 12 − 2 = 34, centerY =
         * 48 − 12 − 6 = 30 and the radius is 12; a 16×16 overlay then gets offsets 26 and 22,
         * centring it on the circle. In mode 1 the 1 dp and 3 dp insets double.
         */
        override fun updateBounds(size: Int) {
            val multiplier = if (size == NORMAL) {
                1
            } else {
                2
            }
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            paint.color = 0xFF3F99D6.toInt()

            drawable.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )

            overlayDrawable.setBounds(
                0,
                0,
                overlayDrawable.intrinsicWidth,
                overlayDrawable.intrinsicHeight
            )

            originRect = overlayDrawable.copyBounds()
            topRect = overlayDrawable.copyBounds()
            bottomRect = overlayDrawable.copyBounds()
            // The second copy starts one overlay height below the first, so the two touch.
            bottomRect.offset(0, bottomRect.height())

            val bounds = drawable.bounds

            centerX = bounds.right - bounds.width() / 4f - (1 * multiplier * DensityUtils.dpToPx(
                context,
                1
            ))
            centerY = bounds.bottom - bounds.height() / 4f - (multiplier * DensityUtils.dpToPx(
                context,
                3
            ))
            offsetX = centerX - (overlayDrawable.intrinsicWidth / 2f)
            offsetY = centerY - (overlayDrawable.intrinsicHeight / 2f)

            clipPath.reset()
            clipPath.addCircle(centerX, centerY, bounds.width() / 4f, Path.Direction.CW)
        }

        /**
         * Listeners are removed first so no further frame invalidates the view.
         */
        override fun stop() {
            animator.removeAllUpdateListeners()
            animator.cancel()
        }

        /**
         * The clip and translation stay on the canvas; draw undoes them through its saved counts.
         */
        fun drawClipped(canvas: Canvas) {
            try {
                canvas.clipPath(clipPath, Region.Op.INTERSECT)
            } catch (e: UnsupportedOperationException) {
                // Some canvases cannot clip to a path; draw unclipped
            }
            canvas.translate(offsetX, offsetY)
            overlayDrawable.setBounds(topRect)
            overlayDrawable.draw(canvas)
            overlayDrawable.setBounds(bottomRect)
            overlayDrawable.draw(canvas)
        }

        /**
         * Forms a triangle wave: as the animated value goes 0 → 0.5 → 1, the lift goes 0 → 1.5 dp
         * → 0. With 3 dp at 6 px and value 0.75, fillOffset is 4.5, halfPixel 3 and the lift 3 −
         * 1.5 = 1.5 px. The negative translation moves the drawing up, and the circle is filled
         * after the drawable so it covers it.
         */
        fun drawFill(canvas: Canvas) {
            val halfPixel = DensityUtils.dpToPx(context, 3) * 0.5f
            val rawFraction = animator.animatedValue as Float
            val fillOffset = rawFraction * DensityUtils.dpToPx(context, 3)
            val fillFraction = if (rawFraction > 0.5f) {
                halfPixel - (fillOffset - halfPixel)
            } else {
                fillOffset
            }
            canvas.translate(0f, -fillFraction)
            drawable.draw(canvas)
            canvas.drawPath(clipPath, paint)
        }
    }

    /**
     * Static icons use this default draw and the empty stop; only AnimatedStateIcon overrides
     * them.
     */
    abstract inner class StateIcon {
        open fun draw(canvas: Canvas) {
            drawable.draw(canvas)
        }

        abstract fun updateBounds(size: Int)

        abstract val drawable: Drawable

        open fun stop() {

        }
    }
    inner class UploadingIcon : AnimatedStateIcon() {
        private val icon = if (sizeMode == NORMAL) {
            ContextCompat.getDrawable(context, DrawableIds.uploadOverlaySmall)!!
        } else {
            ContextCompat.getDrawable(context, DrawableIds.uploadOverlayLarge)!!
        }

        /**
         * Each time this icon becomes current, a new 2-second animator repeating from 0 is built
         * and started, and every frame calls updateFrame.
         */
        override fun updateBounds(size: Int) {
            super.updateBounds(size)
            animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 2000
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            animator.addUpdateListener { animation: ValueAnimator ->
                updateFrame(this, this@StatusIconView, animation)
            }
            animator.start()
        }

        /**
         * The subclass field is set only after AnimatedStateIcon's initializers run, so it is
         * first read in updateBounds, after construction.
         */
        override val overlayDrawable: Drawable
            get() {
                return icon
            }

        /**
         * Each frame starts from originRect: the second copy sits one height below, and both move
         * up by value × height. With a 16 px overlay and value 0.5 the copies span −8..8 and
         * 8..24; at value 1 the lower copy is where the upper began, so the restart shows no jump.
         */
        private fun updateFrame(icon: UploadingIcon, statusView: StatusIconView, animation: ValueAnimator) {
            icon.topRect = Rect(icon.originRect)
            icon.bottomRect = Rect(icon.originRect)
            icon.bottomRect.offset(0, icon.bottomRect.height())

            val frameAnimationRatio = (animation.animatedValue as Float * icon.topRect.height()).toInt()
            icon.topRect.offset(0, -frameAnimationRatio)
            icon.bottomRect.offset(0, -frameAnimationRatio)

            statusView.invalidate()
        }
    }

    inner class DownloadingIcon : AnimatedStateIcon() {
        private val icon = if (sizeMode == NORMAL) {
            ContextCompat.getDrawable(context, DrawableIds.downloadOverlaySmall)!!
        } else {
            ContextCompat.getDrawable(context, DrawableIds.downloadOverlayLarge)!!
        }

        override fun updateBounds(size: Int) {
            super.updateBounds(size)
            animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 2000
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            animator.addUpdateListener { animation: ValueAnimator ->
                updateFrame(this, this@StatusIconView, animation)
            }
            animator.start()
        }

        override val overlayDrawable: Drawable
            get() {
                return icon
            }

        /**
         * Mirrors the upload motion: the second copy starts one height above and both move down by
         * value × height, so the overlay scrolls downward.
         */
        private fun updateFrame(icon: DownloadingIcon, statusView: StatusIconView, animation: ValueAnimator) {
            icon.topRect = Rect(icon.originRect)
            icon.bottomRect = Rect(icon.originRect)
            icon.bottomRect.offset(0, -icon.bottomRect.height())

            val frameAnimationRatio = (animation.animatedValue as Float * icon.topRect.height()).toInt()
            icon.topRect.offset(0, frameAnimationRatio)
            icon.bottomRect.offset(0, frameAnimationRatio)

            statusView.invalidate()
        }
    }

    enum class IconState { UPLOADING, DOWNLOADING, NORMAL, ERROR, OFF }

    companion object {
        /**
         * Size value for the small drawables and a 24 dp side; any other size selects the large
         * set.
         */
        private const val NORMAL = 0
    }

}
