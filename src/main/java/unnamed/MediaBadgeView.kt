/*
 * Draws a media thumbnail whose image is clipped to rounded corners and can be rotated, with badge
 * overlays on top: favorite, backup state, media type, comments and a bottom-right caption over a
 * dark gradient. Callers pass state through setBadgeState, which stores it, decides whether the
 * gradient exists and calls updateLayout to place every badge from the current width and height.
 * onSizeChanged repeats that placement and rebuilds the clip path once the view has a real size.
 * The badge drawables live in the companion object, so all instances share them, along with the
 * bounds, alpha and tint any instance sets on them.
 */
package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.galtetor.app.App

class MediaBadgeView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Resolved once per view, on first use in updateLayout, from the theme of the view's context.
     */
    private val primaryColor: Int by lazy {
        resolveThemeColor(context)
    }

    private var gradientOverlay: Drawable? = null
    /**
     * Lazy because createTextPaint calls dpToPx on this view; it is built on the first measureText
     * call.
     */
    private val textPaint: Paint by lazy { createTextPaint(this) }
    private var mediaFileType: MediaType3? = null
    /**
     * Drawn at textX/textY, which only updateLayout recomputes, so a caption change takes effect
     * through setBadgeState or a size change.
     */
    private var text: String? = null
    private var textX = 0f
    private var textY = 0f

    private var isFavorite = false
    private var backupState: BackupState? = null
    private var hasComments = false
    private var hasNewComments = false

    /** When true, only the image is drawn and all badges are skipped. */
    private var badgesHidden = false

    /**
     * Degrees, applied only to the image around the view centre; an equal value returns early so
     * it does not trigger a redraw.
     */
    var imageRotation = 0f
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }
    private var bounds = RectF()
    private val clipPath = Path()
    /**
     * Unlike imageRotation, this setter never returns early, and onSizeChanged relies on that:
     * assigning radius to itself rebuilds bounds and clipPath from the new width and height.
     * Before the first size change both are 0, so the path is built for a 0×0 rectangle.
     */
    var radius = 0f
        set(value) {
            field = value
            bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(bounds, field, field, Path.Direction.CW)
            invalidate()
        }
    private var radiusAnimator: ValueAnimator? = null

    init {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    /**
     * Stops a running animateRadius; radius keeps whatever value the last frame set.
     */
    fun cancelRadiusAnimation() {
        radiusAnimator?.cancel()
        radiusAnimator = null
    }

    fun setBadgeState(
        mediaFileType: MediaType3,
        isFavorite: Boolean,
        backupState: BackupState?,
        text: String?,
        hasComments: Boolean,
        hasNewComments: Boolean
    ) {
        this.mediaFileType = mediaFileType
        this.isFavorite = isFavorite
        this.backupState = backupState
        this.text = text
        this.hasComments = hasComments
        this.hasNewComments = hasNewComments

        // The gradient only backs the PDF and GIF badges and the caption; an image with no text
        // gets none.
        val showGradient = mediaFileType == MediaType3.PDF || mediaFileType == MediaType3.GIF || !text.isNullOrEmpty()
        gradientOverlay = if (showGradient) {
            GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(Color.argb(51, 0, 0, 0), // 20% opacity
                    Color.argb(20, 0, 0, 0), // 08% opacity
                    Color.argb(5, 0, 0, 0), // 02% opacity
                    Color.TRANSPARENT))
        } else {
            null
        }

        // Bounds depend on width and height; if this runs before layout they come from a zero size
        // and are redone in onSizeChanged.
        updateLayout()
        invalidate()
    }

    /**
     * Width is the glyph bounds plus 2 dp of slack; height is the tight glyph height of this
     * particular string, so it changes with the characters used.
     */
    fun measureText(text: String) : Pair<Int, Int> {
        val bounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, bounds)
        val extraSpace = dpToPx(2f).toInt()
        return Pair(bounds.width() + extraSpace, bounds.height())
    }

    fun updateLayout() {
        // Until setBadgeState supplies a type, no bounds are set here and the shared drawables
        // keep bounds from an earlier layout.
        val mediaFileType = mediaFileType ?: return
        val badgeSize = dpToPx(32f).toInt()
        val padding = dpToPx(4f).toInt()
        // A strip one badge tall along the bottom edge, full width.
        gradientOverlay?.setBounds(0, height - badgeSize, width, height)

        // Backup
        val backupBounds = Rect()
        val widthIcon = dpToPx(20f).toInt()
        val heightIcon = dpToPx(16f).toInt()
        // Top-right corner, then moved inward by padding on both axes.
        backupBounds.set(width - widthIcon, 0, width, heightIcon)
        backupBounds.offset(-padding, padding)
        backupIcon.bounds = backupBounds
        cloudIcon.bounds = backupBounds
        localIcon.bounds = backupBounds

        val iconSize = dpToPx(16f).toInt()
        // Favorite
        val pdfBadge = pdfIcon
        val favoriteBounds = Rect()
        val favoriteExtra = dpToPx(6f).toInt()
        // height is 27/29 of the width
        favoriteBounds.set(0, 0, iconSize + favoriteExtra, ((iconSize + favoriteExtra) * (27f / 29f)).toInt())
        // Shifting back by half the extra size centres the enlarged box on where a plain icon at
        // padding would sit; with iconSize 48, extra 18 and padding 12 the box is 66×61 at offset
        // 3.
        favoriteBounds.offset(padding - favoriteExtra / 2, padding - favoriteExtra / 2)
        // pdfBadge holds the favorite resource; onDraw draws it when isFavorite is set.
        pdfBadge.bounds = favoriteBounds

        // GIF
        val gifBadge = gifIcon
        val gifMarginBottomRight = Rect()
        gifMarginBottomRight.set(width - iconSize, height - iconSize, width, height)
        gifMarginBottomRight.offset(-padding, -padding)
        gifBadge.bounds = gifMarginBottomRight

        // PDF
        val videoBadge = videoIcon
        val videoMarginBottomRight = Rect()
        videoMarginBottomRight.set(width - iconSize, height - iconSize, width, height)
        videoMarginBottomRight.offset(-padding, -padding)
        // The GIF badge and this one share the same bottom-right square; onDraw picks at most one
        // by mediaFileType.
        videoBadge.bounds = videoMarginBottomRight

        // Comment icon
        val commentSize = dpToPx(16f).toInt()
        val margin = dpToPx(4f).toInt()
        val newCommentIcon = newCommentIcon
        val newCommentMargin = Rect()
        // Both comment drawables get the same bottom-left square, so the pair drawn for new
        // comments stacks in one spot.
        newCommentMargin.set(0, height - commentSize, commentSize, height)
        newCommentMargin.offset(margin, -margin)
        newCommentIcon.bounds = newCommentMargin
        val commentIcon = commentIcon
        val commentMargin = Rect()
        commentMargin.set(0, height - commentSize, commentSize, height)
        commentMargin.offset(margin, -margin)
        commentIcon.bounds = commentMargin
        // MULTIPLY tints the icon with the theme colour; the drawable is shared, so the tint
        // reaches every view.
        commentIcon.colorFilter = PorterDuffColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY)

        text?.let { text ->
            val (fontWidth, fontHeight) = measureText(text)
            // With the PDF or GIF type, the caption is moved left by one icon width so it clears the
            // bottom-right badge.
            val marginOffset = if (mediaFileType == MediaType3.PDF || mediaFileType == MediaType3.GIF) iconSize else 0
            // Right-aligned inside the padding; with width 300, fontWidth 60, a GIF (iconSize 48)
            // and padding 12, textX is 180.
            textX = width - fontWidth - marginOffset.toFloat() - padding
            // Baseline sits half the gap between icon and text height above the padding; integer
            // division applies, so height 300, iconSize 48, fontHeight 30 and padding 12 give 279.
            textY = height - (iconSize - fontHeight) / 2 - padding.toFloat()
        }
    }

    public override fun onDraw(canvas: Canvas) {
        // Clipping first keeps both the image and the badges inside the rounded corners.
        canvas.clipPath(clipPath)
        if (imageRotation == 0f) {
            super.onDraw(canvas)
        } else {
            // save/restore confines the rotation to the image so the badges drawn later stay
            // upright.
            canvas.save()
            canvas.rotate(imageRotation, width / 2f, height / 2f)
            super.onDraw(canvas)
            canvas.restore()
        }
        // With badges hidden the image is still clipped and rotated.
        if (badgesHidden) {
            return
        }
        gradientOverlay?.draw(canvas)
        if (isFavorite) {
            pdfIcon.draw(canvas)
        }

        // A null or any other state draws no backup badge.
        val backupDrawable = when (backupState) {
            BackupState.LOCAL_ONLY -> cloudIcon
            BackupState.CAN_BE_BACKED_UP -> backupIcon
            BackupState.BACKUP_ERROR -> localIcon
            else -> null
        }
        backupDrawable?.draw(canvas)

        val typeDrawable = when (mediaFileType) {
            // videoIcon holds the PDF badge resource.
            MediaType3.PDF -> videoIcon
            MediaType3.GIF -> gifIcon
            else -> null
        }
        typeDrawable?.draw(canvas)

        // New comments draw the tinted newCommentBadge resource with the commentBadge resource
        // over it in the same square; plain comments draw only the commentBadge resource.
        if (hasNewComments) {
            commentIcon.draw(canvas)
            newCommentIcon.draw(canvas)
        } else if (hasComments) {
            newCommentIcon.draw(canvas)
        }

        // Drawn last so the caption sits above the gradient and every badge.
        text?.let { canvas.drawText(it, textX, textY, textPaint) }
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Badge placement first, then reassigning radius rebuilds the clip path for the new size.
        updateLayout()
        radius = radius
    }

    fun setBackupVisible(isVisible: Boolean) {
        // Uses alpha rather than clearing backupState, so the state mapping in onDraw is kept; the
        // drawables are shared, so this applies to every instance.
        val alpha = if (isVisible) 255 else 0
        backupIcon.alpha = alpha
        cloudIcon.alpha = alpha
        localIcon.alpha = alpha
        invalidate()
    }

    fun setBadgesVisible(isVisible: Boolean) {
        badgesHidden = !isVisible
        invalidate()
    }

    fun animateRadius(target: Float, duration: Long) {
        // Cancelling first stops an older animator from also writing radius; starting from the
        // current radius continues smoothly from an interrupted value.
        radiusAnimator?.cancel()
        radiusAnimator = ValueAnimator.ofFloat(radius, target).apply {
            this.duration = duration
            addUpdateListener {
                // Each frame goes through the radius setter, which rebuilds the clip path and
                // invalidates.
                radius = it.animatedValue as Float
            }
            start()
        }
    }

    companion object {
        /**
         * Each icon is loaded on first access and then shared by all instances.
         */
        private val pdfIcon by lazy { loadPdfIcon() }
        private val gifIcon by lazy { loadGifIcon() }
        private val videoIcon by lazy { loadVideoIcon() }
        private val backupIcon by lazy { loadBackupIcon() }
        private val cloudIcon by lazy { loadCloudIcon() }
        private val localIcon by lazy { loadLocalIcon() }
        private val newCommentIcon by lazy { loadNewCommentIcon() }
        private val commentIcon by lazy { loadCommentIcon() }

        private val shadowColor = Color.argb(30, 0, 0, 0) // 12% opacity

        private fun resolveThemeColor(context: Context) : Int {
            val typedValue = TypedValue()
            // resolveRefs = true follows attribute references so data holds the final value.
            context.theme.resolveAttribute(AccentColorIds.primaryColor, typedValue, true)
            return typedValue.data
        }

        private fun createTextPaint(view: MediaBadgeView): Paint {
            val paint = Paint()
            paint.color = Color.WHITE
            paint.textSize = view.dpToPx(12f)
            paint.typeface = Typeface.DEFAULT_BOLD
            paint.letterSpacing = 0.03f
            val shadowRadius = 1f
            val shadowDx = view.dpToPx(1f)
            val shadowDy = view.dpToPx(1f)
            // Shadow is offset 1 dp right and down in low-opacity black.
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
            return paint
        }

        private fun loadDrawable(@DrawableRes id: Int): Drawable {
            val drawable = ResourcesCompat.getDrawable(App.instance2.resources, id, null)
            // !! throws a NullPointerException if the resource yields no drawable.
            return drawable!!
        }

        /**
         * Each loader is bound to the resource named in its call, and that is what onDraw draws:
         * pdfIcon is the favorite badge, videoIcon the PDF badge, cloudIcon the local-only badge
         * and localIcon the backup-error badge.
         */
        private fun loadPdfIcon(): Drawable = loadDrawable(DrawableIds.favoriteBadge)
        private fun loadGifIcon(): Drawable = loadDrawable(DrawableIds.gifBadge)
        private fun loadVideoIcon(): Drawable = loadDrawable(DrawableIds.pdfBadge)
        private fun loadBackupIcon(): Drawable = loadDrawable(DrawableIds.backupAvailableBadge)
        private fun loadCloudIcon(): Drawable = loadDrawable(DrawableIds.localOnlyBadge)
        private fun loadLocalIcon(): Drawable = loadDrawable(DrawableIds.backupErrorBadge)
        private fun loadNewCommentIcon(): Drawable = loadDrawable(DrawableIds.commentBadge)
        private fun loadCommentIcon(): Drawable = loadDrawable(DrawableIds.newCommentBadge)
    }
}
