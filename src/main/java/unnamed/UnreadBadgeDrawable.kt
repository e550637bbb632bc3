package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import androidx.annotation.DrawableRes

/**
 * Draws a count bubble with a number, or the empty drawable when the count is 0.
 */
class UnreadBadgeDrawable @JvmOverloads constructor(
    context: Context,
    @DrawableRes emptyRes: Int = DrawableIds.emptyBadge,
    @DrawableRes baseRes: Int = DrawableIds.badgeBubble
) : Drawable() {
    private var backgroundColor = 0
    private var backgroundHighlightedColor = 0
    private var bubbleColor = 0
    private var bubbleHighlightedColor = 0
    private var textColor = 0
    private var textHighlightedColor = 0
    private val emptyDrawable: Drawable = context.getDrawableCompat(emptyRes)!!
    /**
     * Mutated so the color filter set in highlighted does not tint other drawables loaded from the
     * same resource.
     */
    private val baseDrawable: Drawable = context.getDrawableCompat(baseRes)!!.also { it.mutate() }
    private val textPaint = TextPaint()
    private val backgroundPaint = Paint()
    private var bounds = Rect(0, 0, 0, 0)
    /**
     * The number shown in the badge; nothing but the empty drawable is drawn while it is 0.
     */
    var count: Int = 0
        set(value) {
            field = value
            invalidateSelf()
        }
    /**
     * Set the UI state of the badge.
     *
     * If `true`, the badge is drawn with the highlighted colors, otherwise with the normal ones.
     */
    var highlighted: Boolean = false
        set(status) {
            field = status
            if (status) {
                baseDrawable.setColorFilter(bubbleHighlightedColor, PorterDuff.Mode.SRC_IN)
                textPaint.color = textHighlightedColor
                backgroundPaint.color = backgroundHighlightedColor
            } else {
                baseDrawable.setColorFilter(bubbleColor, PorterDuff.Mode.SRC_IN)
                textPaint.color = textColor
                backgroundPaint.color = backgroundColor
            }
            invalidateSelf()
        }
    private val paddingTop: Int = context.dpToPx(6f).toInt()
    private val paddingLeft: Int = context.dpToPx(8f).toInt()
    private val paddingRight: Int = context.dpToPx(6f).toInt()
    private val paddingBottom: Int = context.dpToPx(5f).toInt()
    private val badgeSize: Int = context.dpToPx(20f).toInt()
    private val textOffsetY = context.dpToPx(12f)

    /**
     * Apply [media] to this drawable.
     *
     * The drawable will display the number of segments of the media, and the badge is highlighted when the newest
     * segment is not the user's own and is newer than the media's last modification.
     */
    fun bindMedia(media: DownloadTask) {
        // With no segments only the count becomes 0; highlighted keeps its previous value.
        val segments = media.segments
        count = segments.size
        if (segments.isNotEmpty()) {
            val newestSegment = segments.last()
            // Highlights only when the newest segment is someone else's and newer than
            // lastModified.
            val shouldHighlight = !newestSegment.isMe && newestSegment.createdAt > media.lastModified
            highlighted = shouldHighlight
            invalidateSelf()
        }
    }

    /**
     * Update the set of colors used in drawing the drawable. These colors take effect the next time that [highlighted] is set.
     */
    fun setColors(backgroundColor: Int, backgroundHighlightedColor: Int, bubbleColor: Int, bubbleHighlightedColor: Int, textColor: Int,
                  textHighlightedColor: Int) {
        this.backgroundColor = backgroundColor
        this.backgroundHighlightedColor = backgroundHighlightedColor
        this.bubbleColor = bubbleColor
        this.bubbleHighlightedColor = bubbleHighlightedColor
        this.textColor = textColor
        this.textHighlightedColor = textHighlightedColor
    }

    override fun draw(canvas: Canvas) {
        if (count == 0) {
            emptyDrawable.draw(canvas)
            return
        }
        canvas.drawRect(bounds, backgroundPaint)
        val displayText = if (count > 99) "99+" else count.toString()
        // The translations below are undone by restoreToCount, so later drawing on the canvas is
        // not shifted.
        val saved = canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        baseDrawable.draw(canvas)
        // Text is center-aligned, so x is half the bubble width; y places the baseline textOffsetY
        // below the top padding.
        canvas.translate((baseDrawable.bounds.right - baseDrawable.bounds.left) / 2f, textOffsetY)
        canvas.drawText(displayText, 0f, 0f, textPaint)
        canvas.restoreToCount(saved)
    }

    /**
     * Apply the current theme's colors to the drawable, falling back to a default color when the theme has no accent color.
     */
    fun applyThemeColors(context: Context) {
        val backgroundColor = context.getThemeAttributeValue(AccentColorIds.accentColor) ?: context.getColor(ColorRes2.accent)
        val textColor = context.getColor(ColorRes2.badgeText)
        val bubbleHighlightedColor = context.getThemeAttributeValue(AccentColorIds.accentColor) ?: context.getColor(ColorRes2.accent)
        setColors(0, backgroundColor, -1, -1, textColor, bubbleHighlightedColor)
    }

    /**
     * 6dp + 20dp + 5dp = 31dp tall; each part is truncated to whole pixels separately.
     */
    override fun getIntrinsicHeight(): Int = paddingTop + badgeSize + paddingBottom

    /**
     * 8dp + 20dp + 6dp = 34dp wide.
     */
    override fun getIntrinsicWidth(): Int = paddingLeft + badgeSize + paddingRight

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Only the two child drawables take the alpha; the text and background paints keep theirs.
     */
    override fun setAlpha(alpha: Int) {
        emptyDrawable.alpha = alpha
        baseDrawable.alpha = alpha
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        emptyDrawable.setBounds(left, top, badgeSize, badgeSize)
        baseDrawable.setBounds(left, top, badgeSize, badgeSize)
        // The background rectangle spans the intrinsic size from 0,0, whatever bounds are passed
        // in.
        bounds = Rect(0, 0, intrinsicWidth, intrinsicHeight)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        emptyDrawable.colorFilter = colorFilter
        baseDrawable.colorFilter = colorFilter
    }


    /**
     * Runs after every property initializer above, so the drawables, paints and paddings already
     * exist when highlighted is set.
     */
    init {
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = context.spToPx(10f)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        bubbleColor = Color.WHITE
        bubbleHighlightedColor = context.getColor(ColorRes2.badgeHighlight)
        textColor = context.getColor(ColorRes2.badgeText)
        textHighlightedColor = Color.WHITE
        // Pushes the initial non-highlighted colors into the paints and bubble filter.
        highlighted = false
    }
}
