/*
 * Draws a fixed-size badge, with a background shape centred in the box. When there is text, it
 * also draws a read or unread icon anchored to the lower-right corner, with the count on top.
 * updateCount chooses the icon, the background opacity and the text, then calls invalidate so
 * onDraw repaints. onMeasure always reports the fixed size, whatever the parent's constraints.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

class BadgeView(context: Context) : View(context) {
    private val backgroundDrawable = AppCompatResources.getDrawable(context, DrawableIds.badgeBackground).let { it!! }
    private var iconDrawable = ContextCompat.getDrawable(context, DrawableIds.iconUnread).let { it!! }
    private val textPaint = Paint()

    private val badgeHeight = DensityUtils.dpToPx(context, 26)
    private val badgeWidth = DensityUtils.dpToPx(context, 28)

    private val textSize = DensityUtils.dpToPx(context, 10)

    var count = 0
    private var badgeText = "0"

    private val baselineOffset = DensityUtils.dpToPx(context, 4)
    private val horizontalPadding = DensityUtils.dpToPx(context, 6)

    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        textPaint.textSize = textSize.toFloat()
        textPaint.color = Color.WHITE
    }

    fun updateCount(count: Int, unread: Boolean) {
        this.count = count

        // icon
        iconDrawable = if (unread) {
            ContextCompat.getDrawable(context, DrawableIds.iconUnread).let { it!! }
        } else {
            ContextCompat.getDrawable(context, DrawableIds.iconRead).let { it!! }
        }

        when {
            count == 0 -> {
                // A zero count fades the background to (255 * 0.3).toInt() = 76 and clears the
                // text, so onDraw draws only the background.
                backgroundDrawable.alpha = (255 * 0.3).toInt()
                badgeText = ""
            }
            count in 1..99 -> {
                backgroundDrawable.alpha = 255 // set full opacity
                badgeText = count.toString()
            }
            else -> {
                backgroundDrawable.alpha = 255 // set full opacity
                badgeText = "99+"
            }
        }

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Centres the background with integer division, so a 20 px wide drawable in a 28 px box
        // gives hPadding 14 - 10 = 4.
        val hPadding = (badgeWidth / 2 - backgroundDrawable.intrinsicWidth / 2)
        val vPadding = (badgeHeight / 2 - backgroundDrawable.intrinsicHeight / 2)

        backgroundDrawable.setBounds(hPadding, vPadding, hPadding + backgroundDrawable.intrinsicWidth,
            vPadding + backgroundDrawable.intrinsicHeight)
        backgroundDrawable.draw(canvas)

        if (badgeText.isNotEmpty()) {
            // The icon's width is the text width plus padding, so it widens with longer text, such
            // as "99+".
            val length = (textPaint.measureText(badgeText)).toInt() + horizontalPadding
            val iconBoundSize = textSize + baselineOffset

            // The icon is anchored to the right and bottom edges and is textSize + baselineOffset
            // tall.
            this.iconDrawable.setBounds(badgeWidth - length, badgeHeight - iconBoundSize, badgeWidth, badgeHeight)

            this.iconDrawable.draw(canvas)

            val textX = (badgeWidth - length) + iconDrawable.intrinsicWidth / 2 + horizontalPadding / 2
            // The text baseline sits three quarters of baselineOffset above the bottom edge.
            val textY = (badgeHeight - baselineOffset * 0.75f)

            canvas.drawText(badgeText, textX.toFloat(), textY, textPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(badgeWidth, badgeHeight)
        backgroundDrawable.setBounds(0, 0, backgroundDrawable.intrinsicWidth, backgroundDrawable.intrinsicHeight)
    }
}
