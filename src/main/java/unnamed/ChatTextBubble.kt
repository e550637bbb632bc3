/*
 * Draws a chat message as a rounded bubble with an optional tail around a wrapped text layout, and
 * turns touches on it into a ripple and a delayed long-press callback. measure calls layoutText,
 * which builds the cached StaticLayout, the bubble rectangle and its outline path. draw reuses
 * those fields, so measure must run for the current item before draw. bind resets mirroring, the
 * paints and any pending long-press timer. The touch handler, bind and onDetached share one timer
 * disposable, and each disposes it before a new timer starts, so at most one timer is live.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.extensions.distanceTo
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.sqrt

class ChatTextBubble : DateHeaderRenderer<BubbleItem>(BubbleItem::class.java) {
    companion object {
        private const val TAIL_SIZE_DP = 6.0f
        private const val CORNER_RADIUS_DP = 16.0f
    }
    /**
     * Each dimension and colour is resolved from context only on first read and then kept for the
     * renderer's lifetime.
     */
    val paddingStartLazy = LazyFactory.createSynchronizedLazy { context.getDimension2(R.dimen.chat_bubble_margin_horizontal) }
    val paddingTopLazy = LazyFactory.createSynchronizedLazy { context.getDimension2(R.dimen.chat_bubble_margin_top) }
    val paddingEndLazy = LazyFactory.createSynchronizedLazy { context.getDimension2(R.dimen.chat_bubble_padding_horizontal) }
    val paddingBottomLazy = LazyFactory.createSynchronizedLazy { context.getDimension2(R.dimen.chat_bubble_padding_vertical) }
    val cornerRadiusLazy = LazyFactory.createSynchronizedLazy { context.dpToPx(CORNER_RADIUS_DP) }
    val tailSizeLazy = LazyFactory.createSynchronizedLazy { context.dpToPx(TAIL_SIZE_DP) }
    val backgroundColorLazy = LazyFactory.createSynchronizedLazy { context.getColorCompat(ColorRes.chat_bubble_background) }
    /**
     * Darkens the theme primary colour by scaling both saturation and value by 0.8, so a value of
     * 1.0 becomes 0.8; it reads hostView, so its first read needs a view to be set.
     */
    val pressedColorLazy = LazyFactory.createSynchronizedLazy {
        val hsv = FloatArray(3)
        val themeColor = App.settings.themeSettings().theme.getPrimaryColor(hostView.context)
        Color.colorToHSV(themeColor, hsv)
        hsv[1] *= 0.8f
        hsv[2] *= 0.8f
        Color.HSVToColor(hsv)
    }
    val textSizeLazy = LazyFactory.createSynchronizedLazy { context.getDimension2(R.dimen.chat_bubble_text_size) }
    val touchSlopLazy = LazyFactory.createSynchronizedLazy { ViewConfiguration.get(context).scaledTouchSlop }
    private val bubbleItem: BubbleItem get() = item
    private val hostView: BubbleView get() = view
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    val bubbleBounds = RectF()
    val bubblePath = Path()
    val rippleEffect = RippleEffect()
    val touchDownPoint = PointF()
    var longPressDisposable: Disposable? = null
    /**
     * These three fields are written only by obtainLayout and together form its one-entry cache.
     */
    var cachedLayout: StaticLayout? = null
    var cachedText: String? = null
    var cachedMaxWidth: Int = 0
    /**
     * The left edge is the smallest line left of the layout, so draw can shift the text to cancel
     * any indent.
     */
    var textBounds = RectF()
    var textWidth: Float = 0.0f
    var maxTextWidth: Int = 0
    var isMirrored: Boolean = false
    val backgroundColor: Int
        get() = backgroundColorLazy.value
    val pressedColor: Int
        get() = pressedColorLazy.value
    val textSize: Float
        get() = textSizeLazy.value
    val touchSlop: Int
        get() = touchSlopLazy.value
    val paddingStart: Float
        get() = paddingStartLazy.value
    val paddingEnd: Float
        get() = paddingEndLazy.value
    val paddingTop: Float
        get() = paddingTopLazy.value
    val paddingBottom: Float
        get() = paddingBottomLazy.value
    val cornerRadius: Float
        get() = cornerRadiusLazy.value
    val tailSize: Float
        get() = tailSizeLazy.value

    override fun bind(item: Identifiable, view: BubbleView) {
        super.bind(item, view)
        showDate = bubbleItem.showDate
        showLabel = bubbleItem.position == ItemPosition.FIRST || bubbleItem.position == ItemPosition.SINGLE
        val isLayoutRtl = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Mirrored is outgoing XOR right-to-left: an outgoing message in a left-to-right layout,
        // or an incoming one in a right-to-left layout, is mirrored; the other two cases are not.
        isMirrored = bubbleItem.isOutgoing != isLayoutRtl
        paint.textSize = textSize
        textPaint.textSize = textSize
        textPaint.color = Color.WHITE
        // Cancels a timer left over from the previous item so its long press cannot fire on the
        // newly bound one.
        longPressDisposable?.dispose()
        longPressDisposable = null
    }

    override fun onDetached() {
        longPressDisposable?.dispose()
        longPressDisposable = null
    }

    override fun draw(canvas: Canvas) {
        // Uses maxTextWidth from the last layoutText, so this normally hits the cache;
        // bubbleBounds and bubblePath also come from that call.
        val layout = obtainLayout(bubbleItem.message, maxTextWidth)
        drawContent(canvas, isMirrored, paddingStart)
        paint.style = Paint.Style.FILL
        // Outgoing bubbles are filled with the darkened theme colour, incoming ones with the
        // bubble background resource.
        paint.color = if (bubbleItem.isOutgoing) {
            pressedColor
        } else {
            backgroundColor
        }
        canvas.drawPath(bubblePath, paint)
        // Subtracting textBounds.left cancels the smallest line offset, so the leftmost line
        // starts paddingEnd inside the bubble's left edge.
        val x = bubbleBounds.left + paddingEnd - textBounds.left
        val y = bubbleBounds.top + paddingBottom
        val saveCount = canvas.save()
        canvas.translate(x, y)
        // Restoring in finally keeps the translation from leaking into later drawing, even if the
        // layout draw throws.
        try {
            layout.draw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
        // Requests another frame for as long as the ripple reports it still needs drawing, which
        // keeps its animation running.
        if (rippleEffect.draw(canvas)) {
            hostView.invalidate()
        }
    }

    override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): Pair<Int, Int> {
        layoutText(widthMeasureSpec)
        val measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val textHeight = obtainLayout(bubbleItem.message, maxTextWidth).height
        // The height adds both paddings twice and getContentHeight to the text height, while the
        // width always takes the full spec size.
        val measuredHeight = textHeight + 2.0f * (paddingTop + paddingBottom) + getContentHeight()
        return measuredWidth to measuredHeight.toInt()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Only a press inside the bubble starts the ripple and timer, but every event is
                // consumed because the method always returns true.
                if (bubbleBounds.contains(event.x, event.y)) {
                    touchDownPoint.set(event.x, event.y)
                    rippleEffect.begin(bubblePath, event.x, event.y)
                    hostView.invalidate()
                    // Drops any earlier timer first; a new timer is started only when a long-press
                    // listener exists.
                    longPressDisposable?.dispose()
                    if (hostView.longPressListener != null) {
                        val disposable = Observable.timer(
                            ViewConfiguration.getLongPressTimeout().toLong(),
                            TimeUnit.MILLISECONDS
                        )
                        longPressDisposable = disposable.subscribeObservable { timeout ->
                            onLongPressTimeout(timeout)
                        }
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Once the pointer is farther than the touch slop from the down point, the ripple
                // and the pending long press are cancelled.
                if (touchDownPoint.distanceTo(event.x, event.y) > touchSlop) {
                    rippleEffect.finish()
                    hostView.invalidate()
                    longPressDisposable?.dispose()
                    longPressDisposable = null
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                rippleEffect.finish()
                hostView.invalidate()
                longPressDisposable?.dispose()
                longPressDisposable = null
            }
        }
        return true
    }

    private fun onLongPressTimeout(elapsed: Long) {
        // Reports the down point, truncated to whole pixels, not the current pointer position.
        hostView.longPressListener?.invoke(touchDownPoint.x.toInt(), touchDownPoint.y.toInt())
        rippleEffect.finish()
        hostView.invalidate()
    }

    fun layoutText(widthMeasureSpec: Int) {
        val availableWidth = View.MeasureSpec.getSize(widthMeasureSpec).toFloat()
        // The text width leaves out both paddings twice: a 1000 px spec with paddingStart 16 and
        // paddingEnd 12 gives 1000 - 56 = 944.
        maxTextWidth = (availableWidth - 2.0f * (paddingStart + paddingEnd)).toInt()
        val textLayout = obtainLayout(bubbleItem.message, maxTextWidth)
        val minLineLeft = (0 until textLayout.lineCount).minOfOrNull { textLayout.getLineLeft(it) } ?: 0f
        textBounds = RectF(minLineLeft, 0f, textLayout.width.toFloat(), textLayout.height.toFloat())
        var maxLineWidth = 0.0f
        val lineCount = textLayout.lineCount
        for (i in 0 until lineCount) {
            maxLineWidth = max(maxLineWidth, textLayout.getLineWidth(i))
        }
        // The bubble hugs the widest line rather than the whole layout width, clamped to the
        // available text width.
        textWidth = minOf(maxLineWidth, maxTextWidth.toFloat())
        val contentTop = getContentHeight()
        // The bubble is 2 × paddingEnd wider and 2 × paddingBottom taller than the text, and
        // starts paddingStart from the left.
        bubbleBounds.set(
            paddingStart,
            paddingTop,
            paddingStart + paddingEnd * 2.0f + textWidth,
            paddingTop + textLayout.height + 2.0f * paddingBottom
        )
        if (isMirrored) {
            // The shift puts the right edge at availableWidth - paddingStart, mirroring the left
            // margin: with a 300 px line, 1000 - 300 - 56 = 644 moves the right edge from 340 to
            // 984.
            val shift = availableWidth - textWidth - (paddingStart + paddingEnd) * 2.0f
            bubbleBounds.offset(shift, contentTop)
        } else {
            bubbleBounds.offset(0.0f, contentTop)
        }
        // buildBubblePath only adds shapes to the path, so it is cleared first; otherwise outlines
        // from earlier layouts would pile up.
        bubblePath.reset()
        bubblePath.buildBubblePath(bubbleBounds, bubbleItem.position, !isMirrored)
    }

    fun obtainLayout(text: String, maxWidth: Int): StaticLayout {
        val existingLayout = cachedLayout
        // Returns the cached layout only when both text and width match; any change rebuilds the
        // layout and replaces the cache.
        if (existingLayout != null && cachedText == text && cachedMaxWidth == maxWidth) {
            return existingLayout
        }
        // Both branches build the same layout: normal alignment, spacing multiplier 1, no extra
        // spacing and no font padding.
        val newLayout = if (isMarshmallow()) {
            StaticLayout.Builder.obtain(text, 0, text.length, textPaint, maxWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0.0f, 1.0f)
                .setIncludePad(false)
                .build()
        } else {
            StaticLayout(
                text,
                textPaint,
                maxWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                false
            )
        }
        cachedLayout = newLayout
        cachedText = text
        cachedMaxWidth = maxWidth
        return newLayout
    }

    fun Path.buildBubblePath(rect: RectF, chainPos: ItemPosition, leftTail: Boolean) {
        val radii = FloatArray(8)
        // The first or single bubble of a chain gets the full corner at top start, later ones the
        // 6 dp tail size; bottom end is 0 for the last or single bubble and tail size otherwise.
        val topStart = if (chainPos == ItemPosition.FIRST || chainPos == ItemPosition.SINGLE) {
            cornerRadius
        } else {
            tailSize
        }
        val topEnd = cornerRadius
        val bottomEnd = if (chainPos == ItemPosition.SINGLE || chainPos == ItemPosition.LAST) {
            0.0f
        } else {
            tailSize
        }
        val bottomStart = cornerRadius
        radii.setCornerRadii(topStart, topEnd, bottomStart, bottomEnd)
        if (!leftTail) {
            radii.flipCornerRadii()
        }
        addRoundRect(rect, radii, Path.Direction.CW)
        val cornerRadiusPx = context.dpToPx(2.0f)
        val tailSizePx = context.dpToPx(20.0f)
        // With r = 2 dp and T = 20 dp, offsetX = 20 - 0.7071 × 22 ≈ 4.44 dp.
        val offsetX = tailSizePx - sqrt(0.5).toFloat() * (cornerRadiusPx + tailSizePx)
        val tipX = -context.dpToPx(3.0f)
        val tailPath = Path()
        tailPath.reset()
        tailPath.moveTo(tipX, 0.0f)
        tailPath.lineTo(0.0f, 0.0f)
        tailPath.lineTo(offsetX, 0.0f)
        tailPath.addCenteredArc(offsetX, cornerRadiusPx, cornerRadiusPx, -90.0f, 135.0f, false)
        // The first two arguments of the two arc calls are (offsetX, r) and a point k(r + T)
        // further along both axes, with k = √0.5. They are therefore exactly r + T ≈ 22 dp apart
        // on a 45° diagonal, where a 2 dp arc and a 20 dp arc can meet.
        tailPath.addCenteredArc(
            offsetX + sqrt(0.5).toFloat() * (cornerRadiusPx + tailSizePx),
            cornerRadiusPx + sqrt(0.5).toFloat() * (cornerRadiusPx + tailSizePx),
            tailSizePx,
            225.0f,
            -45.0f,
            false
        )
        // The back edge sits at tipX = -3 dp, so after the transform the tail overlaps 3 dp into
        // the bubble and the union leaves no gap; the tail is about 2 + 15.56 ≈ 17.56 dp tall.
        tailPath.lineTo(tipX, cornerRadiusPx + sqrt(0.5).toFloat() * (cornerRadiusPx + tailSizePx))
        tailPath.lineTo(tipX, 0.0f)
        // Only the last bubble of a chain gets a tail
        if (chainPos == ItemPosition.LAST || chainPos == ItemPosition.SINGLE) {
            // The y flip hangs the tail's y = 0 edge on rect.bottom so it grows upward; the left
            // tail is also flipped in x, so it extends outward past rect.left.
            val transformMatrix = Matrix()
            if (!leftTail) {
                transformMatrix.setTranslate(rect.right, rect.bottom)
                transformMatrix.preScale(1.0f, -1.0f)
            } else {
                transformMatrix.setTranslate(rect.left, rect.bottom)
                transformMatrix.preScale(-1.0f, -1.0f)
            }
            tailPath.transform(transformMatrix)
            // The union merges the tail into the outline, so both the fill in draw and the path
            // handed to the ripple include it.
            op(tailPath, Path.Op.UNION)
        }
    }
}
